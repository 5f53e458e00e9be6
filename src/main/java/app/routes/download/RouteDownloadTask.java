package app.routes.download;

import app.index.FileEntry;
import task.Task;
import app.update.UpdateTask;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Télécharge une route des ressources spécifiques ou de mise à jour précédemment téléchargée.
 */
public class RouteDownloadTask extends UpdateTask {

    /** chemin du fichier index de la route sur le serveur */
    public String crcFileName;

    /** réprtoire des routes téléchargées */
    public String downloadedRoutesDirectory;

    /** la langue de l'utilisateur */
    public final String language;

    /**
     * Constructeur de classe RouteDownloadTask.
     * 
     * @param url
     *            l'url de téléchargement
     * @param dir
     *            le réprtoire de décompression des ressources
     * @param crcRsc
     *            le chemin de l'index de mise à jour sur le serveur
     * @param crcLoc
     *            le fichier index de mise à jour local
     * @param monitor
     *            la tache parent
     * @param downloadedRoutesDirectory
     *            le réprtoire des ressources spécifiques téléchargées
     * @param routeId
     *            l'id de la route à télécharger
     * @param lang
     *            la langue de l'utilisateur
     */
    public RouteDownloadTask(String url, String dir, String crcRsc, String crcLoc, Task monitor,
            String downloadedRoutesDirectory, String routeId, String lang) {

        // For routeId r12 and language fr, crcFileName is routes2beDL/r12-FR.CRC; the route id
        // keeps its case. tempDir sits beside targetPath: with targetPath /data/res it is
        // /data/majtemp_r12, so each route downloads into its own temporary folder.
        super(url, dir, crcRsc, crcLoc, monitor);
        this.language = lang;

        // le chemin de téléchargement des ressources spécifiques enregistrées sur le serveur
        this.crcFileName = "routes2beDL" + File.separator + routeId + "-" + language.toUpperCase() + ".CRC";

        // répertoire temporaire propre à la route
        this.tempDir = new File(targetPath).getParent() + File.separator + "majtemp_" + routeId;

        // index temporaire de la mise à jour
        this.tempCrcFile = tempDir + File.separator + "majtemp.CRC";

        // le réprtoire des ressources spécifiques téléchargées
        this.downloadedRoutesDirectory = targetPath + File.separator + "conf" + File.separator + "routesDLed"
                + File.separator;

        // répertoire de stockage nécessaire lors du téléchargement, créé si inexistant
        File crcDir = new File(downloadedRoutesDirectory);
        // Unqualified, downloadedRoutesDirectory here is the constructor parameter, not the field
        // set just above. So it is the parameter's directory that gets created.
        if (!crcDir.exists()) {
            crcDir.mkdirs();
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public FileSet createFileSet() {
        FileSet result = super.createFileSet();

        // répertoire où se trouve les ressources spécifiques
        File crcDir = new File(downloadedRoutesDirectory);
        // Every .CRC file already in the field's directory, matched case-insensitively, is added
        // to the file set with its server path under conf/routes2beDL. Indexes of routes
        // downloaded earlier therefore go along with this route's. list returns null on an I/O
        // error, and then nothing is added.
        if (crcDir.exists()) {
            String[] list = crcDir.list(new FilenameFilter() {
                public boolean accept(File file, String name) {
                    boolean accept;
                    accept = name.toUpperCase().endsWith(".CRC");
                    return accept;
                }
            });
            if (list != null) {
                for (int i = 0; i < list.length; ++i) {
                    String fileName = list[i];
                    FileEntry entry = new FileEntry(fileName, this.downloadedRoutesDirectory + fileName, this.baseUrl
                            + File.separator + "conf" + File.separator + "routes2beDL" + File.separator + fileName);
                    result.addEntry(entry);
                }
            }
        }

        // on cherche le nom du fichier index dans le chemin d'accès
        String crce = crcFileName.substring(crcFileName.lastIndexOf(File.separator) + 1);

        // on ajoute l'entrée du fichier index au jeu de fichier à télécharger
        FileEntry entry = new FileEntry(crce, downloadedRoutesDirectory + crce, baseUrl + File.separator + "conf"
                + File.separator + crcFileName);
        // The name after the last separator, r12-FR.CRC in the example, is stored locally under
        // downloadedRoutesDirectory.
        result.addEntry(entry);

        return result;
    }
}
