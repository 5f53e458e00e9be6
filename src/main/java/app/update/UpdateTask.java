/*
 * Brings a local directory in line with a remote copy described by index files. execute() fetches
 * the main index and any extra indexes, reads the installed ones, compares the two sides and
 * downloads the changed files into a sibling temporary directory. On a first install it renames
 * that directory into place. Otherwise it copies files in, deletes removed ones and installs the
 * new indexes last. The FileSet in plan holds the FileEntry objects whose remote and local maps
 * feed the comparison, and majtemp.CRC records finished downloads so an interrupted run can
 * resume. Cancel and pause are polled on the shared Task and end the run with codes 1 and 2.
 */
package app.update;

import app.index.FileEntry;
import app.index.IndexCodec;
import app.index.IndexEntry;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import task.Task;

/**
 * <pre>
 * Argument à l'instantiation
 * - chemin absolue de la m.a.j            ==> doit être de la forme 'http://www.serveur.example/mise à jour'
 * - chemin absolue du répertoire source   ==> doit être de la forme 'C:\monappli\répértoire' (pas de \ ou / à la fin)
 * - nom d'un fichier (relatif)            ==> fichier devant subir la m.a.j ou fichier de l'index
 * - nom d'un index sur le serveur         ==> index de la m.a.j dans le répertoire distant
 * </pre>
 */
public class UpdateTask implements update.Downloader {

    /**
     * Pairs an open HTTP connection with its response stream so that downloadWithRetry can close
     * the stream and disconnect in a single finally block.
     */
    public static class DownloadConnection {
        public HttpURLConnection connection;
        public InputStream stream;

        public DownloadConnection(HttpURLConnection connection, InputStream stream) {
            this.connection = connection;
            this.stream = stream;
        }

    }

    /**
     * Ensemble des fichiers nécessaires pour la m.a.j :
     * un fichier principal "fichier.CRC" et un ou plusieurs fichiers secondaires "nom_quelconque"
     */
    public class FileSet {
        /**
         * The main index, kept in targetPath under crcName and fetched from baseUrl + "/" +
         * crcName; its downloaded copy lands under a "temp" prefix.
         */
        public FileEntry mainEntry;
        /**
         * Stays null until addEntry is first called, which is why every reader checks for null
         * before iterating.
         */
        public List<FileEntry> extraEntries = null;
        /**
         * Local fileName + ".CRC" with no URL; applyArchives reads it when mainEntry.path is
         * absent, and installFiles deletes it. With no index name given, it names the same file as
         * mainEntry.
         */
        public FileEntry crcEntry;

        // Constructeur
        public FileSet() {
            // As an inner class, FileSet reads the outer fields at construction, so it must be
            // built after the outer constructor has set them. Example: targetPath /opt/app/data
            // and crcName data.CRC give the local path /opt/app/data/data.CRC.
            mainEntry = new FileEntry(crcName, targetPath + File.separator + crcName, baseUrl + "/" + crcName);
            crcEntry = new FileEntry(fileName + ".CRC", targetPath + File.separator + fileName + ".CRC", null);
        }

        /**
         * contains() compares with equals, so an entry already present is not added a second time;
         * order of addition is kept for download and install.
         */
        public void addEntry(FileEntry pEntry) {
            if(this.extraEntries == null)
                this.extraEntries = new ArrayList<FileEntry>();

            if(!this.extraEntries.contains(pEntry))
                this.extraEntries.add(pEntry);
        }

        /**
         * The first map receives the remote side and the second the local side; computeChanges
         * passes them as source and target. On a key present in several entries, the entry merged
         * last wins.
         */
        public void collectEntries(Map<String, IndexEntry> pTargetEntries, Map<String, IndexEntry> pCRCEntries) {
            // The main entry's local entries are merged only when its remote index had entries, so
            // an empty remote main index contributes nothing from either side.
            if (this.mainEntry != null && this.mainEntry.remoteEntries.size() != 0) {
                pTargetEntries.putAll(this.mainEntry.remoteEntries);

                if (this.mainEntry.localEntries.size() != 0)
                    pCRCEntries.putAll(this.mainEntry.localEntries);
            }

            if (this.extraEntries == null || this.extraEntries.size() == 0)
                return;

            for (FileEntry entry : this.extraEntries) {
                if (entry.remoteEntries.size() != 0)
                    pTargetEntries.putAll(entry.remoteEntries);

                if (entry.localEntries.size() != 0)
                    pCRCEntries.putAll(entry.localEntries);
            }
        }
    }

    /**
     * Holds a stream together with the file length measured by openStream, which copyFile uses as
     * the expected size.
     */
    public static class StreamWithLength {
        public StreamWithLength(InputStream stream, long length) {
            this.stream = stream;
            this.length = length;
        }
        public InputStream stream;
        public long length;
    }

    /**
     * Carries the code that execute returns: -1 for an error, 1 when cancelled, 2 when paused.
     */
    public static class UpdateException extends java.lang.Exception {
        public int code;

        public UpdateException(int pCode) {
            this.code = pCode;
        }

        public UpdateException(int pCode, String pMessage) {
            // The code is appended to the message, so a failed download of a URL reads as that URL
            // followed by " (-1)".
            super(pMessage + " (" + pCode + ")");
            this.code = pCode;
        }
    }

    /**
     * Set by openConnection2: true after a ConnectException or SocketException, false once a
     * connection's input stream has been obtained.
     */
    public boolean offline;

    public String crcName, fileName, baseUrl, targetPath;
    public String tempDir, tempCrcFile;

    /**
     * A 32768-byte copy buffer, allocated on first use by saveStream and reused by every later
     * call on this instance.
     */
    public byte[] buffer;

    public Task task;
    /**
     * Built lazily by execute or hasExistingFiles through createFileSet; a plan assigned
     * beforehand is kept as is.
     */
    public FileSet plan;

    /**
     * Leaves every field at its default; the path fields must be assigned before execute, since
     * createFileSet and FileSet read them.
     */
    public UpdateTask() {

    }

    /**
     * Contructeur
     * @param pBaseUrl chemin absolue de la m.a.j (de la forme 'http://www.serveur.example/'), le nom du fichier ou un index sur le serveur)
     * @param pTargetPath chemin absolue du répertoire source (de la forme 'C:\monappli\répértoire')
     * @param pMainFileName nom d'un fichier (de la forme 'C:\monappli\répértoire\fichier')
     * @param pIndexName nom de l'index
     */
    public UpdateTask(String pBaseUrl, String pTargetPath, String pMainFileName, String pIndexName, Task pTask) {
        this(pBaseUrl, pTargetPath, pMainFileName, pIndexName, pTask, true);
    }

    public UpdateTask(String pBaseUrl, String pTargetPath, String pMainFileName, String pIndexName, Task pTask, boolean pUseBaseName) {

        targetPath = pTargetPath;

        // Le chemin mis à jour peut être invalide
        baseUrl = pBaseUrl;
        if(!baseUrl.endsWith("/" + pMainFileName) && baseUrl.endsWith(pMainFileName)) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - pMainFileName.length());
            baseUrl = baseUrl + "/" + pMainFileName;
        }

        fileName = pMainFileName;

        // "index" becomes "index.CRC" and "index.CRC" is kept; with no index name, the main file
        // name plus ".CRC" is used.
        if(pIndexName != null) {
            if(pIndexName.endsWith(".CRC"))
                crcName = pIndexName;
            else
                crcName = pIndexName + ".CRC";
        }
        else
            crcName = fileName + ".CRC";

        task = pTask;
        // The temporary directory is a sibling of the target, so replaceTarget can rename it into
        // place. Example: /opt/app/data gives /opt/app/majtemp and /opt/app/majtemp/majtemp.CRC.
        tempDir = new File(targetPath).getParent() + File.separator + "majtemp";
        tempCrcFile = tempDir + File.separator + "majtemp.CRC";

        offline = false;
    }

    /**
     * Archive le répertoire existant avec la date du jour et le remplace
     * par le répertoire temporaire.
     */
    public final boolean replaceTarget() {
        // Both steps are renames within one parent directory. If the first rename fails, false is
        // returned and tempDir is left untouched.
        File pTempDir = new File(tempDir);

        File target = new File(targetPath);
        // When no target exists, its parent directory is created instead, so the rename of tempDir
        // has somewhere to go.
        if (target.exists()) {
            Calendar pCalendar = Calendar.getInstance();
            // Fields are joined without padding and MONTH is zero-based, hence the +1. Hour 9,
            // minute 5, day 3 and month index 1 give "9532" followed by the year digits. execute
            // later deletes every directory whose name starts with the target name plus ".old".
            String pSuffixe = Integer.toString(pCalendar.get(Calendar.HOUR_OF_DAY)) +
                    Integer.toString(pCalendar.get(Calendar.MINUTE)) +
                    Integer.toString(pCalendar.get(Calendar.DAY_OF_MONTH)) +
                    Integer.toString(pCalendar.get(Calendar.MONTH) + 1) +
                    Integer.toString(pCalendar.get(Calendar.YEAR));

            if (!target.renameTo(new File(targetPath + ".old-" + pSuffixe)))
                return false;
        }
        else if (!ensureParentDir(targetPath))
            return false;

        // After this rename, downloads saved under tempDir (including the "temp"-prefixed indexes
        // and majtemp.CRC) sit inside targetPath, where moveTempFiles expects them.
        if (!pTempDir.renameTo(target))
            return false;

        // Reports the swap to the task with seek(1, 0), the same call made after each applied or
        // deleted file.
        task.seek(1, 0);

        return true;
    }

    /**
     * Public and non-final, so a subclass can return a FileSet with extra entries added through
     * addEntry.
     */
    public FileSet createFileSet() {
        FileSet pResult = new FileSet();
        return pResult;
    }

    /**
     * Hook run just before the temporary directory replaces the target on a first install.
     */
    public void onStart() {

    }

    /**
     * Hook run just before files are copied into an existing target.
     */
    public void onFinish() {

    }

    /**
     * Swaps the installed indexes for the downloaded copies; 0 on success, -1 when a copy fails.
     * Both the main index and the .CRC file are deleted first, so a stale .CRC cannot later be
     * read as the fallback by applyArchives.
     */
    public int installFiles() {
        // remplace les index actuels par ceux téléchargés
        boolean pExist = new File(plan.mainEntry.path).exists();
        if (pExist)
            new File(plan.mainEntry.path).delete();

        pExist = new File(plan.crcEntry.path).exists();
        if (pExist)
            new File(plan.crcEntry.path).delete();

        if (!copyFile(plan.mainEntry.downloadPath, plan.mainEntry.path))
            return -1;
        // Supprime le fichier téléchargé.
        new File(plan.mainEntry.downloadPath).delete();

        if (plan.extraEntries == null || plan.extraEntries.size() == 0)
            return 0;

        // An extra entry with no downloaded file still has its installed copy deleted but gets no
        // replacement.
        for (FileEntry entry : plan.extraEntries) {
            pExist = new File(entry.path).exists();
            if (pExist)
                new File(entry.path).delete();

            pExist = new File(entry.downloadPath).exists();
            if (pExist) {
                if (!copyFile(entry.downloadPath, entry.path))
                    return -1;
                new File(entry.downloadPath).delete();
            }
        }
        return 0;
    }

    /**
     * Parses every downloaded index into its entry's remoteEntries; the first failure ends the
     * pass with code -1.
     */
    public void applyAll() throws UpdateException {
        applyEntry(plan.mainEntry);
        if (plan.extraEntries != null && plan.extraEntries.size() != 0)
            for (int i = 0; i < plan.extraEntries.size(); i++)
                applyEntry(plan.extraEntries.get(i));
    }

    /**
     * Lit les index locaux déjà installés.
     */
    public void applyArchives() throws UpdateException {
        // With neither installed index present, the local maps are left as they are and only the
        // remote side will hold entries.
        if (plan == null || (!new File(plan.mainEntry.path).exists() && !new File(this.plan.crcEntry.path).exists()))
            return;

        FileInputStream vFile = null;
        try {
            // The main index path is preferred, and the .CRC file is the fallback; either one
            // fills mainEntry.localEntries.
            if (new File(plan.mainEntry.path).exists())
                vFile = new FileInputStream(plan.mainEntry.path);
            else
                vFile = new FileInputStream(this.plan.crcEntry.path);

            new IndexCodec().readInto(plan.mainEntry, vFile, true, this.plan.mainEntry.localEntries);
        }
        catch (FileNotFoundException e) {
            // Failures on the main index escape as code -1; execute calls this outside its inner
            // try, so its outer catch returns that code.
            throw new UpdateException(-1);
        }
        catch (IOException e) {
            throw new UpdateException(-1);
        }
        finally {
            if (vFile != null)
                try {
                    vFile.close();
                }
                catch (IOException e) {
                }
        }

        if (plan.extraEntries == null)
            return;

        // Each extra index is read from its installed path. A read failure leaves that entry's
        // localEntries unchanged.
        for (int i = 0; i < plan.extraEntries.size(); ++i) {
            FileEntry entry = plan.extraEntries.get(i);
            vFile = null;
            try {
                vFile = new FileInputStream(entry.path);

                new IndexCodec().readInto(entry, vFile, true, entry.localEntries);
            }
            catch (Exception e) {
                // on ne fait rien, l'erreur ne sera déclenchée que si le fichier est requis
            }
            finally {
                if (vFile != null)
                    try {
                        vFile.close();
                    }
                    catch(IOException ex) {

                    }
            }
        }
    }

    /**
     * Reads the downloaded copy at downloadPath, not the installed file, into remoteEntries; a
     * missing or unreadable file becomes code -1.
     */
    public void applyEntry(FileEntry pEntry) throws UpdateException {
        FileInputStream vFile = null;
        String sourcePath = pEntry.downloadPath;
        try {
            vFile = new FileInputStream(sourcePath);
            new IndexCodec().readInto(pEntry, vFile, true, pEntry.remoteEntries);
        }
        catch (FileNotFoundException e) {
            throw new UpdateException(-1);
        }
        catch (IOException e) {
            throw new UpdateException(-1);
        }
        finally {
            if (vFile != null)
                try {
                    vFile.close();
                }
                catch (IOException e) {

                }
        }
    }

    /**
     * Remplace toutes les occurrences de ov par nv.
     */
    public final String replaceAll(String s, String ov, String nv) {
        // Replaces left to right with one recursive call per occurrence. Example: replaceAll("my
        // file v2", " ", "%20") gives "my%20file%20v2".
        int i = s.indexOf(ov);
        return (i != -1) ? s.substring(0, i) + nv + replaceAll(s.substring(i + ov.length()), ov, nv) : s;
    }

    /**
     * Returns true when the task is cancelled or paused, which callers take as the signal to stop
     * the current transfer. If the task is not running, it returns false at once. While isDone
     * holds without cancel or pause, it polls every second and swallows interrupts.
     */
    public final boolean waitIfPaused() {
        if (!task.isRunning())
            return false;

        while (task.isDone() && !task.isCancelled() && !task.isPaused()) {
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
            }
        }

        if (task.isCancelled() || task.isPaused())
            return true;
        else
            return false;
    }

    /**
     * Lance la mise à jour.
     * @return 0 si réussie, 3 si aucune mise à jour, 1 si annulée, 2 si en pause, -1 en cas d'erreur
     */
    public int execute() {
        try {
            // A plan assigned before the call is kept, so extra entries added through
            // createFileSet or addEntry take part.
            if (plan == null)
                plan = createFileSet();

            // Order matters: local indexes are read first, then the remote indexes are downloaded
            // by prepareAll and parsed by applyAll.
            applyArchives();
            try {
                prepareAll();
                applyAll();
            }
            catch (UpdateException e) {
                // Codes here are -1 for a missing or unreadable index, or 1 and 2 passed through
                // from downloadEntry.
                return e.code;
            }

            ArrayList<IndexEntry> toCreate = new ArrayList<IndexEntry>();
            ArrayList<IndexEntry> toDelete = new ArrayList<IndexEntry>();
            ArrayList<IndexEntry> toUpdate = new ArrayList<IndexEntry>();

            task.progress(-1, -1);
            computeChanges(toCreate, toDelete, toUpdate);

            if (toCreate.isEmpty() && toDelete.isEmpty() && toUpdate.isEmpty())
                return 3;

            // Se base sur toCreate & toUpdate
            long pTotalSize = totalSize(toCreate) + totalSize(toUpdate);
            // Bytes count only created and updated files, but steps include deletions. Example:
            // creates of 100 and 300 bytes, one update of 50 and one deletion give progress(4,
            // 450).
            task.progress(toCreate.size() + toUpdate.size() + toDelete.size(), pTotalSize);

            ArrayList<IndexEntry> AddDetails = new ArrayList<IndexEntry>();
            // AddDetails ends up with only what still has to be fetched; files already finished in
            // an earlier run are skipped.
            classifyEntries(toCreate, toUpdate, AddDetails);

            // Cancel is checked before pause, so when both hold the result is 1.
            if (task.isCancelled())
                throw new UpdateException(1);

            if (task.isPaused())
                throw new UpdateException(2);

            if (!downloadFiles(AddDetails))
                throw new UpdateException(-1);

            if (task.isCancelled())
                throw new UpdateException(1);

            if (task.isPaused())
                throw new UpdateException(2);

            // With no installed index, the whole temporary directory becomes the target. Otherwise
            // files are copied one by one into the existing target.
            if (!hasExistingFiles()) {
                onStart();
                if (!replaceTarget())
                    return -1;

                // The downloaded indexes travelled inside the renamed directory and are moved to
                // their final names here.
                if (this.moveTempFiles() == -1)
                    return -1;
            }
            else {
                onFinish();
                // Creation, update and deletion run before installFiles, so the new indexes are
                // installed only after all content has been applied. A run stopped earlier keeps
                // the old indexes and compares against them again next time.
                if (!applyFiles(toCreate, "Création du fichier"))
                    return -1;

                if (!applyFiles(toUpdate, "Mise à jour du fichier"))
                    return -1;

                if (!deleteRemovedFiles(toDelete))
                    return -1;

                if (task.isCancelled())
                    throw new UpdateException(1);

                if (task.isPaused())
                    throw new UpdateException(2);

                if (installFiles() == -1)
                    return -1;
            }


            if (task.isCancelled())
                throw new UpdateException(1);

            if (task.isPaused())
                throw new UpdateException(2);

            // Supprimer le repertoire temporaire
            File tempTDir = new File(tempDir);
            // Removed only on success; after a cancel or pause the directory and its majtemp.CRC
            // remain for classifyEntries to resume from.
            if (tempTDir.exists()) {
                deleteRecursively(tempTDir);
            }

            // Supprimer les repertoires .old
            File[] files = new File(targetPath).getParentFile().listFiles();
            // Any sibling directory whose name starts with the target name plus ".old" is removed,
            // including the archive replaceTarget just created.
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; ++i) {
                    if (files[i].getName().startsWith(new File(targetPath).getName() + ".old") && files[i].isDirectory())
                        deleteRecursively(files[i]);
                }
            }

            return 0;
        }
        catch (UpdateException e) {
            return e.code;
        }
        catch (Throwable e) {
            return -1;
        } finally {
            // Runs on every exit path, including the "no update" result 3, and ignores any
            // exception from pause().
            try {
                task.pause();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Each deletion is first checked to stay inside targetPath, and an entry outside it aborts
     * with false. Cancel or pause returns true, leaving execute's checks to produce 1 or 2.
     */
    public boolean deleteRemovedFiles(ArrayList<IndexEntry> pToDelete) {
        Set<String> pParents = new HashSet<String>();
        for (IndexEntry entry : pToDelete) {
            if (task.isCancelled() || task.isPaused())
                return true;
            String pPath = targetPath + File.separator + entry.name;
            if (!isInsideDir(targetPath, pPath))
                return false;
            deleteAndCollectParent(pPath, pParents);
            task.seek(1, 0);
        }

        // Supprime les répertoires parents devenus vides
        boolean doAgain = true;
        // Removes emptied directories bottom-up: each deleted directory queues its parent for the
        // next pass, and the loop stops when a pass deletes nothing. Example: after a/b/f.txt is
        // deleted, an empty a/b is removed, then a is checked next.
        while (!pParents.isEmpty() && doAgain) {
            doAgain = false;
            Iterator<String> it = pParents.iterator();
            // Parents go into a separate set, because adding to pParents while iterating it would
            // throw ConcurrentModificationException.
            Set<String> newIterator = new HashSet<String>();
            while (it.hasNext()) {
                File pFile = new File(it.next());
                String[] list = pFile.list();
                // list() returns null for a non-directory or on an I/O error, so such paths are
                // kept and never deleted.
                if (pFile.isDirectory() && (list == null || list.length == 0)) {
                    newIterator.add(pFile.getParent());
                    pFile.delete();
                    it.remove();
                    doAgain = true;
                }
            }
            pParents.addAll(newIterator);
        }
        return true;
    }

    /**
     * The parent is recorded even if the delete fails; deleteRemovedFiles then deletes it only if
     * it is empty.
     */
    public final void deleteAndCollectParent(String pPath, Set<String> pToDeleteParent) {
        File pFile = new File(pPath);
        pFile.delete();
        pToDeleteParent.add(pFile.getParent());
    }

    /**
     * Depth-first: children first, then the directory itself; failures are ignored, and a
     * directory that is not yet empty simply stays.
     */
    public void deleteRecursively(File pDir) {
        File[] list = pDir.listFiles();
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i].isDirectory())
                this.deleteRecursively(list[i]);
            else
                list[i].delete();
        }
        pDir.delete();
    }

    /**
     * True when the parent directory exists already or was created, including missing ancestors.
     */
    public final boolean ensureParentDir(String pFile) {
        File pFile1 = new File(pFile);
        pFile1 = pFile1.getParentFile();
        return (pFile1.exists() || pFile1.mkdirs());
    }

    public boolean copyFile(String pSource, String pDest) {
        StreamWithLength pInput = openStream(pSource);
        if(pInput == null)
            return false;

        // The source file's length is passed as the expected size, and the source stream is closed
        // whatever the result.
        boolean saved = saveStream(pInput.stream, pInput.length, pDest);

        try {
            pInput.stream.close();
        }
        catch (Exception e) {

        }
        return saved;
    }

    /**
     * Copies each entry from tempDir to the same relative path in targetPath. Both paths must pass
     * the containment check, or false is returned. A cancel or pause stops the loop with true.
     */
    public final boolean applyFiles(ArrayList<IndexEntry> pToUpdate, String pSuffix) {
        int i = 0;
        while (i < pToUpdate.size()) {
            if (task.isCancelled() || task.isPaused())
                break;

            IndexEntry entry = pToUpdate.get(i);

            String pSourcePath = tempDir + File.separator + entry.name;
            String pDestPath = targetPath + File.separator + entry.name;
            if (!isInsideDir(tempDir, pSourcePath) || !isInsideDir(targetPath, pDestPath))
                return false;

            StreamWithLength pInput = openStream(pSourcePath);
            if (pInput == null)
                return false;

            // The size passed on comes from the index entry rather than the file's measured
            // length.
            boolean saved = saveStream(pInput.stream, entry.size, pDestPath);

            try {
                pInput.stream.close();
            }
            catch (IOException e) {
            }
            if (!saved)
                return false;
            task.seek(1, 0);
            ++i;
        }
        return true;
    }

    /**
     * Overwrites the temporary index with one "name,crc,size" line per entry, for example
     * "lib/a.jar,1234,2048". Write errors are ignored.
     */
    public final void writeIndex(Map<String, IndexEntry> targetEntries) {
        // réécrit l'index temporaire
        try {
            BufferedWriter vFile = new BufferedWriter(new FileWriter(tempCrcFile, false));
            Set<String> keys = targetEntries.keySet();
            for (String path : keys) {
                IndexEntry entry = targetEntries.get(path);
                vFile.write(entry.name + "," + entry.crc + "," + entry.size + System.getProperty("line.separator"));
            }
            vFile.close();
        }
        catch (IOException e) {
        }
    }

    /**
     * With pAppend true, one "name,crc,size" line is added per completed download, so the file
     * lists only finished files. Write errors are ignored.
     */
    public final void appendIndexEntry(IndexEntry pEntry, boolean pAppend) {
        // ajoute l'entrée à l'index temporaire
        try {
            BufferedWriter vFile = new BufferedWriter(new FileWriter(tempCrcFile, pAppend));
            vFile.write(pEntry.name + "," + pEntry.crc + "," + pEntry.size + System.getProperty("line.separator"));
            vFile.close();
        }
        catch (IOException e) {
        }
    }

    /**
     * An installed main index or .CRC file marks an existing installation. The second null check
     * covers a createFileSet override that returns null.
     */
    public boolean hasExistingFiles() {
        if (this.plan == null)
            this.plan = this.createFileSet();

        if (this.plan == null)
            return false;

        String pMainFile1 = this.plan.mainEntry.path;
        String pMainFile2 = this.plan.crcEntry.path;
        return new File(pMainFile1).exists() || new File(pMainFile2).exists();
    }

    public int moveTempFiles() {
        try {
            // Déplace le fichier principal depuis son chemin temporaire
            FileEntry pEntry = plan.mainEntry;
            // After replaceTarget, tempPath's file now sits at tempPathIn's path, so renaming it
            // gives the final index name. Rename results are not checked; only a thrown Throwable
            // yields -1.
            new File(tempPathIn(pEntry.name)).renameTo(new File(pEntry.path));

            if (plan.extraEntries != null && plan.extraEntries.size() != 0) {
                for (FileEntry pEntry2 : plan.extraEntries) {
                    File pFile = new File(pEntry2.path);
                    File pParent = pFile.getParentFile();
                    pParent.mkdirs();
                    new File(tempPathIn(pEntry2.name)).renameTo(pFile);
                }
            }
            // supprime majtemp.CRC
            File pToDelete = new File(targetPath + File.separator + "majtemp.CRC");
            // majtemp.CRC was carried into targetPath by the directory rename and is removed here.
            pToDelete.delete();
        }
        catch (Throwable e) {
            return -1;
        }
        return 0;
    }

    /**
     * Downloads each entry from baseUrl + "/" + name into the same relative path under tempDir. A
     * path outside tempDir or a failed download returns false. Cancel or pause stops the loop with
     * true.
     */
    public final boolean downloadFiles(ArrayList<IndexEntry> pToDownLoad) {
        for (IndexEntry pEntry : pToDownLoad) {
            if (task.isCancelled() || task.isPaused())
                break;

            String pBaseUrl = baseUrl + "/" + pEntry.name;
            String pSourcePath = tempDir + File.separator + pEntry.name;
            if (!isInsideDir(tempDir, pSourcePath))
                return false;
            if (!downloadWithRetry(pBaseUrl, pEntry.size, pSourcePath))
                return false;

            // A finished file is logged in the temporary index only when no cancel or pause is
            // pending, so an interrupted file is fetched again on resume.
            if (!waitIfPaused()) {
                appendIndexEntry(pEntry, true);
                task.seek(1, pEntry.size);
            }
        }
        return true;
    }

    /**
     * Makes up to 10 attempts, and a failed connection retries immediately. A positive pSize must
     * match the saved file's length, or the attempt repeats. Zero or a negative size skips the
     * check, and the absolute value goes to saveStream. Example: -51200 skips the check and passes
     * 51200.
     */
    public boolean downloadWithRetry(String pBaseUrl, long pSize, String pCurrentPath) {
        for (int i = 0; i < 10; ++i) {
            DownloadConnection pConnection = openConnection2(pBaseUrl);
            if (pConnection == null)
                continue;
            try {
                if (waitIfPaused())
                    return true;

                if(saveStream(pConnection.stream, pSize < 0 ? -pSize : pSize, pCurrentPath)) {
                    // taille négative ou nulle : pas de vérification de la taille
                    if (pSize <= 0)
                        return true;

                    File pTestFile = new File(pCurrentPath);
                    if (pTestFile.exists() && pTestFile.length() == pSize)
                        return true;
                }
            }
            finally {
                if (pConnection.stream != null)
                    try {
                        pConnection.stream.close();
                    }
                    catch (Exception e) {
                    }
                if (pConnection.connection != null)
                    try {
                        pConnection.connection.disconnect();
                    }
                    catch (Exception e) {
                    }
                // The stream field is cleared after closing, so the DownloadConnection cannot be
                // read from again.
                pConnection.stream = null;
            }
        }

        // After all attempts have failed, a pending cancel or pause still returns true, so callers
        // reach their own cancel and pause checks.
        if(waitIfPaused())
            return true;

        return false;
    }

    /**
     * "temp" is prepended to the name with no separator: "data.CRC" becomes majtemp/tempdata.CRC.
     */
    public String tempPath(String pEntry) {
        return tempDir + File.separator + "temp" + pEntry;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator keeps
     * /opt/app/data2/x from matching base /opt/app/data. The base path itself, or any IOException,
     * gives false.
     */
    private boolean isInsideDir(String pBase, String pPath) {
        try {
            String base = new File(pBase).getCanonicalPath();
            String path = new File(pPath).getCanonicalPath();
            if (!base.endsWith(File.separator))
                base = base + File.separator;
            return path.startsWith(base);
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Same naming as tempPath, but under targetPath, where tempPath's files land after tempDir has
     * been renamed to targetPath.
     */
    public String tempPathIn(String pEntry) {
        return targetPath + File.separator + "temp" + pEntry;
    }

    public String downloadEntry(FileEntry pEntry) throws UpdateException {
        String path = tempPath(pEntry.name);
        // The size is negative, so downloadWithRetry accepts the file without a length check. A
        // failure carries the URL in its message.
        if(!downloadWithRetry(pEntry.url, -51200L, path))
            throw new UpdateException(-1, pEntry.url);

        if(task.isCancelled())
            throw new UpdateException(1);

        if(task.isPaused())
            throw new UpdateException(2);

        return path;
    }

    /**
     * Download failures are printed. Cancel and pause are rethrown unchanged. Any other failure
     * leaves downloadPath null, or becomes code -1 when pRequired is set.
     */
    public void prepareEntry(boolean pRequired, FileEntry pEntry) throws UpdateException {
        String pTempPath;
        try {
            pTempPath = downloadEntry(pEntry);
        }
        catch(UpdateException ex) {
            ex.printStackTrace();
            if (ex.code == 1 || ex.code == 2)
                throw ex;
            pTempPath = null;
        }
        if(pTempPath == null && pRequired)
            throw new UpdateException(-1);
        pEntry.downloadPath = pTempPath;
    }
    
    /**
     * Every index, main and extra, is required, so any failed index download ends the update.
     */
    public void prepareAll() throws UpdateException {
        prepareEntry(true, plan.mainEntry);
        if(plan.extraEntries != null)
            for(int i = 0; i < plan.extraEntries.size(); ++i)
                prepareEntry(true, plan.extraEntries.get(i));
    }

    /**
     * Ouvre le fichier en lecture avec sa taille.
     * @param pPath
     * @return null si le fichier est introuvable
     */
    public final StreamWithLength openStream(String pPath) {
        try {
            File vFile = new File(pPath);
            // The length is read at open time; a missing file gives null rather than an exception.
            return new StreamWithLength(new FileInputStream(vFile), vFile.length());
        }
        catch (FileNotFoundException E) {
            return null;
        }
    }

    public DownloadConnection openConnection2(String pUrl) {
        HttpURLConnection pConnection;
        try {
            pUrl = replaceAll(pUrl, " ", "%20");
            pConnection = (HttpURLConnection)new URL(pUrl).openConnection();
            pConnection.setDoInput(true);
            pConnection.setRequestProperty("Cache-Control", "no-transform");
            // Requesting identity encoding asks for the body without content coding, so the saved
            // bytes can match the size check in downloadWithRetry.
            pConnection.setRequestProperty("Accept-Encoding", "identity");
            pConnection.setRequestMethod("GET");
            pConnection.setReadTimeout(5000);
            pConnection.setConnectTimeout(5000);

            offline = false;

            // getInputStream sends the request. HTTP error statuses raise an IOException here,
            // which leads to null and a retry by the caller.
            return new DownloadConnection(pConnection, pConnection.getInputStream());
        }
        catch (MalformedURLException e) {
        }
        catch (ConnectException e) { // hors ligne
            offline = true;
        }
        catch (SocketException e) {
            offline = true;
        }
        catch (IOException e) {

        }
        return null;
    }

    /**
     * Creates parent directories and the file, then copies in 32 KB chunks until end of stream. It
     * returns false on an IOException. A cancel or pause stops the copy, deletes the partial file
     * and still returns true, so callers must check the task themselves.
     */
    public boolean saveStream(InputStream in, long pSize, String pPath) {
        FileOutputStream out = null;
        int count = 0;
        File vFile = new File(pPath);
        try {
            if (!vFile.exists()) {
                File pParent = vFile.getParentFile(); // Dir de dest.
                if (!pParent.exists())
                    if (!pParent.mkdirs())
                        return false;

                vFile.createNewFile();
            }

            // The size is narrowed to int, so a value above 2147483647 is passed in wrapped form.
            task.setState((int) pSize);
            // Opened without append, so a retry overwrites any earlier partial content instead of
            // adding to it.
            out = new FileOutputStream(vFile);
            BufferedOutputStream bout = new BufferedOutputStream(out);
            if (buffer == null || buffer.length != 32768)
                buffer = new byte[32768];

            while ((count = in.read(buffer)) != -1) {
                if (waitIfPaused())
                    break;
                if (count != 0)
                    bout.write(buffer, 0, count);

                task.setPriority(count);
            }
            bout.close();
            task.start2();
        }
        catch (IOException E) {
            if (out != null)
                try {
                    out.close();
                }
                catch (Exception e) {
                }
            return false;
        }

        try {
            out.close();
        }
        catch (Exception e) {

        }

        // fichier incomplet si annulé ou en pause
        if (waitIfPaused())
            vFile.delete();

        return true;
    }

    /**
     * Sums the index sizes of the entries; an empty list gives 0.
     */
    public final long totalSize(ArrayList<IndexEntry> items) {
        long pTotalSize = 0;
        for (IndexEntry entry : items)
            pTotalSize += entry.size;
        return pTotalSize;
    }

    public final void classifyEntries(ArrayList<IndexEntry> pToCreate, ArrayList<IndexEntry> pToUpdate, ArrayList<IndexEntry> pAdd) {
        FileInputStream pInput = null;
        Map<String, IndexEntry> targetEntries = null;

        // Liste des fichiers dont le téléchargement n'a pas été terminé
        ArrayList<String> pDirToDownload = new ArrayList<String>();

        try {
            // L'index temporaire existe-t-il ?
            if (new File(tempCrcFile).exists()) {

                // Entries whose file under tempDir is missing or has a different length are
                // collected for removal from the temporary index.
                pInput = new FileInputStream(tempCrcFile);

                IndexCodec pCodec = new IndexCodec();
                targetEntries = pCodec.read(null, pInput, false);

                for (String path : targetEntries.keySet()) {
                    IndexEntry pEntry = targetEntries.get(path);
                    // Redamarre les fichiers dont la taille est changée
                    File pTestFile = new File(tempDir + File.separator + pEntry.name);
                    if (!pTestFile.exists() || pTestFile.length() != pEntry.size)
                        pDirToDownload.add(path);
                }
            }
        }
        catch (IOException e) {
            // An unreadable temporary index is handled like a missing one, so every created and
            // updated file is downloaded.
            targetEntries = null;
        }
        finally {
            if (pInput != null)
                try {
                    pInput.close();
                }
                catch (IOException e) {
                }
        }

        // With no usable temporary index, everything to create or update is downloaded.
        if (targetEntries == null)
        {
            // 1er cas : pas d'index temporaire, on télécharge tous les fichiers à créer
            pAdd.addAll(pToCreate);
            // Ajoute tous les fichiers à mettre à jour
            pAdd.addAll(pToUpdate);
        }
        else {
            // 2e cas : l'index temporaire existe, certains fichiers sont déjà téléchargés
            for (IndexEntry entry : pToCreate) {
                // An entry whose CRC and size match its line in the temporary index was finished
                // earlier. It is skipped, with a negative seek taking its bytes back out of the
                // progress total.
                IndexEntry pEntry2 = targetEntries.get(entry.name);
                if (pEntry2 != null) {
                    if (pEntry2.crc == entry.crc && pEntry2.size == entry.size) {
                        task.seek(1, -entry.size);
                        continue;
                    }
                }
                pAdd.add(entry);
                // The name is also queued for removal, so its stale line leaves the rewritten
                // index and downloadFiles appends it again once the file is complete.
                pDirToDownload.add(entry.name);
            }
            for (IndexEntry entry : pToUpdate) {
                IndexEntry pEntry2 = targetEntries.get(entry.name);
                if (pEntry2 != null) {
                    if (pEntry2.crc == entry.crc && pEntry2.size == entry.size) {
                        task.seek(1, -entry.size);
                        continue;
                    }
                }
                pAdd.add(entry);
                pDirToDownload.add(entry.name);
            }

            // When nothing needs removing, the temporary index is left exactly as read.
            if (pDirToDownload.size() == 0)
                return;

            // Retire de l'index temporaire les fichiers non terminés
            for (String pFilePath : pDirToDownload) {
                // Only finished files stay listed. If none remain, the index file is deleted, and
                // the next run treats every file as not yet downloaded.
                targetEntries.remove(pFilePath);
            }

            if (!targetEntries.isEmpty())
                writeIndex(targetEntries);
            else
                // Pas de fichier terminé
                new File(tempCrcFile).delete();
        }
    }

    /**
     * Merges remote entries into sourceEntries and installed entries into targetEntries.
     * IndexCodec.compare then sorts them into the three lists. Read errors become -1, and a
     * pending cancel or pause becomes 1 or 2.
     */
    public void computeChanges(ArrayList<IndexEntry> pToCreate, ArrayList<IndexEntry> pToDelete, ArrayList<IndexEntry> pToUpdate) throws UpdateException {
        Map<String, IndexEntry> sourceEntries = new HashMap<String, IndexEntry>();
        Map<String, IndexEntry> targetEntries = new HashMap<String, IndexEntry>();
        // Parcourt la liste des fichiers archives dont on doit comparer le contenu
        plan.collectEntries(sourceEntries, targetEntries);

        // organise les listes de fichiers a mettre a jour
        try {
            IndexCodec pCodec = new IndexCodec();
            pCodec.compare(sourceEntries, targetEntries, pToCreate, pToDelete, pToUpdate);
        }
        catch (IOException e) {
            throw new UpdateException(-1);
        }

        if (task.isCancelled())
            throw new UpdateException(1);

        if (task.isPaused())
            throw new UpdateException(2);
    }

}
