package app.routes.download;

import app.index.IndexCodec;
import app.index.IndexEntry;
import task.Task;
import app.update.UpdateTask;
import app.web.Localizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Retire une route précédemment téléchargée et ses fichiers CRC associés.
 */
public class RouteDeleter extends UpdateTask {

    /**
     * Routes whose index files protect shared files from deletion; may be null.
     */
    public String[] otherRouteIds;

    public String downloadedRoutesDirectory;

    /** nom du fichier index des anciens fichiers téléchargés */
    public String mainCrcName;

    /**
     * Constructeur de classe RouteDeleter.
     * 
     * @param targetPath
     *            le répertoire de téléchargement des routes.
     * @param mainCrcName
     *            le nom du fichier index des anciens fichiers téléchargés.
     * @param otherRouteIds
     *            la liste des routes téléchargées.
     */
    public RouteDeleter(String targetPath, String mainCrcName, String[] otherRouteIds) {

        // Nothing is reported while deleting, so the monitor is a Task whose methods do nothing.
        // The index folder ends with a separator because file names are appended to it directly.
        this.targetPath = targetPath;
        this.mainCrcName = mainCrcName;
        this.otherRouteIds = otherRouteIds;
        this.task = new Task() {

            public void start2() {
            }

            public boolean isRunning() {
                return false;
            }

            public boolean isPaused() {
                return false;
            }

            public void seek(int i, long bytes) {
            }

            public boolean isDone() {
                return false;
            }

            public void pause() {
            }

            public void progress(int total, long bytes) {
            }

            public void setPriority(int p) {
            }

            public void setState(int s) {
            }

            public boolean isCancelled() {
                return false;
            }
        };

        downloadedRoutesDirectory = targetPath + File.separator + "conf" + File.separator + "routesDLed"
                + File.separator;
    }

    /**
     * Supprime la route passée en paramètre.
     * 
     * @param routeName
     *            le nom de la route à supprimer.
     */
    public void deleteRoute(String routeName) {
        // The route's own index is deleted last, because collecting its entries reads it. Its name
        // uses the current locale language, which must match the one used at download time;
        // otherwise nothing is collected.
        ArrayList<IndexEntry> collectedEntries = new ArrayList<IndexEntry>();
        collectRemovableEntries(routeName, collectedEntries);
        deleteRemovedFiles(collectedEntries);

        // supprime le fichier index de la route
        new File(downloadedRoutesDirectory + routeName + "-" + Localizer.getLocale().getLanguage().toUpperCase()
                + ".CRC").delete();
    }

    /**
     * Récupère les fichiers CRC d'une route.
     * 
     * @param routeName
     *            le nom de la route.
     * @param collectedEntries
     *            la liste des fichiers CRC.
     */
    public final void collectRemovableEntries(String routeName, ArrayList<IndexEntry> collectedEntries) {
        // An empty or unreadable route index means nothing to remove, and the other indexes are
        // then not read. An entry is collected only if no other index names the same file. If this
        // route lists a and b and the main index lists a, only b is collected. Entries are
        // prepended to the caller's list, which is not cleared.
        Map<String, IndexEntry> routeEntries = loadEntries(routeName);
        if (routeEntries.size() == 0) {
            return;
        }

        // le fichier CRC contenant l'ensemble des entrées
        Map<String, IndexEntry> otherEntries = loadAllEntries(routeName);

        for (IndexEntry entry : routeEntries.values()) {
            IndexEntry otherEntry = otherEntries.get(entry.name);
            if (otherEntry != null)
                continue;
            collectedEntries.add(0, entry);
        }
    }

    /**
     * Récupère les fichiers CRC du fichier index principal et des autres routes téléchargées.
     * 
     * @return la liste des fichiers CRC.
     */
    public final Map<String, IndexEntry> loadAllEntries(String routeName) {
        // A missing or unreadable index is logged and skipped, so it protects no files. Callers
        // only look up names, so entries with equal names overwriting each other do not change
        // what is collected.
        Map<String, IndexEntry> result = new HashMap<String, IndexEntry>();

        File mainIdxFile = new File(targetPath + File.separator + mainCrcName);
        try {
            result.putAll(new IndexCodec().read(null, new FileInputStream(mainIdxFile), true));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (otherRouteIds != null) {
            for (int i = 0; i < otherRouteIds.length; i++) {
                if (!otherRouteIds[i].equals(routeName)) {
                    mainIdxFile = new File(downloadedRoutesDirectory + otherRouteIds[i] + "-"
                            + Localizer.getLocale().getLanguage().toUpperCase() + ".CRC");
                    try {
                        result.putAll(new IndexCodec().read(null, new FileInputStream(mainIdxFile), true));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Retourne la taille du répertoire à supprimer.
     * 
     * @param routeId
     *            le nom de la route.
     * @return la taille du répertoire.
     */
    public long getRemovableSize(String routeId) {
        // Counts only the bytes of files that no other downloaded route and not the main index
        // use.
        ArrayList<IndexEntry> collectedEntries = new ArrayList<IndexEntry>();
        collectRemovableEntries(routeId, collectedEntries);

        long size = 0;
        for (IndexEntry entry : collectedEntries) {
            size += entry.size;
        }

        return size;
    }

    /**
     * Charge les fichiers CRC de la route courante.
     * 
     * @param routeName
     *            le nom de la route
     * @return la liste des fichiers CRC de la route courante.
     */
    public final Map<String, IndexEntry> loadEntries(String routeName) {
        File mainIdxFile = new File(downloadedRoutesDirectory + routeName + "-"
                + Localizer.getLocale().getLanguage().toUpperCase() + ".CRC");
        try {
            return new IndexCodec().read(null, new FileInputStream(mainIdxFile), true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new HashMap<String, IndexEntry>();
    }
}
