package cyralin.statusdownloader.helper;

/**
 * Event asking for a files list update, with a code telling which list.
 */
public class FilesListUpdateEvent {
    private final int code;

    public FilesListUpdateEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
