// Replacement for the Dropbox SDK's files requests, over a folder on this machine (see
// DbxClientV2). Paths are "/"-separated from the Dropbox root ("" is the root) and, as on Dropbox,
// matched without regard to case; names keep the case they were created with.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DbxUserFilesRequests {
    private final File root;
    private final String accessToken;

    public DbxUserFilesRequests(File root, String accessToken) {
        this.root = root;
        this.accessToken = accessToken;
    }

    private void checkToken() throws DbxException {
        if (accessToken == null || !accessToken.startsWith(Auth.TOKEN_PREFIX)) {
            throw new DbxException("invalid_access_token");
        }
    }

    /** The local file for a path, each name matched to an existing one regardless of case. */
    private File resolve(String path) throws DbxException {
        checkToken();
        File file = root;
        for (String name : path.split("/")) {
            if (name.isEmpty()) continue;
            File match = new File(file, name);
            String[] names = file.list();
            if (names != null) {
                for (String n : names) {
                    if (n.equalsIgnoreCase(name)) match = new File(file, n);
                }
            }
            file = match;
        }
        return file;
    }

    private String displayPath(File file) {
        String rel = root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        return "/" + rel;
    }

    private Metadata metadataOf(File file) {
        if (file.isDirectory()) return new FolderMetadata(file.getName(), displayPath(file));
        return new FileMetadata(file.getName(), displayPath(file));
    }

    private File existing(String path) throws DbxException {
        File file = resolve(path);
        if (!file.exists() || file.equals(root)) throw new DbxException("path/not_found/: " + path);
        return file;
    }

    public Metadata getMetadata(String path) throws DbxException {
        return metadataOf(existing(path));
    }

    public DeleteResult deleteV2(String path) throws DbxException {
        deleteTree(existing(path));
        return new DeleteResult();
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    public DbxDownloader<FileMetadata> download(String path) throws DbxException {
        File file = existing(path);
        if (file.isDirectory()) throw new DbxException("path/not_file/: " + path);
        return new DbxDownloader<>((FileMetadata) metadataOf(file), file);
    }

    /**
     * Every entry comes back in one result sorted by name, whereas Dropbox's list_folder can page
     * entries through a cursor and promises no order.
     */
    public ListFolderResult listFolder(String path) throws DbxException {
        File folder = resolve(path);
        if (!folder.equals(root) && !folder.isDirectory()) throw new DbxException("path/not_found/: " + path);
        List<Metadata> entries = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) entries.add(metadataOf(child));
        }
        return new ListFolderResult(entries);
    }

    public UploadBuilder uploadBuilder(String path) {
        return new UploadBuilder(this, path);
    }

    FileMetadata upload(String path, WriteMode mode, InputStream in) throws DbxException, IOException {
        File file = resolve(path);
        if (file.isDirectory()) throw new DbxException("path/conflict/folder: " + path);
        if (file.exists() && mode != WriteMode.OVERWRITE) throw new DbxException("path/conflict/file: " + path);
        File parent = file.getParentFile();
        // A parent path that is a file ends in an IOException here, where Dropbox reports a path
        // conflict.
        if (!parent.isDirectory() && !parent.mkdirs()) throw new IOException("cannot create " + parent);
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return (FileMetadata) metadataOf(file);
    }
}
