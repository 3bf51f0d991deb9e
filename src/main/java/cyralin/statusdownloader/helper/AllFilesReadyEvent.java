package cyralin.statusdownloader.helper;

import java.io.File;
import java.util.ArrayList;

/**
 * Event carrying a complete listing of status files.
 */
public class AllFilesReadyEvent {
    private final ArrayList<File> files;

    public AllFilesReadyEvent(ArrayList<File> files) {
        this.files = files;
    }

    public ArrayList<File> getFiles() {
        return files;
    }
}
