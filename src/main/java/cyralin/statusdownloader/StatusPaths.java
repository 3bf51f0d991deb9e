package cyralin.statusdownloader;

/**
 * Folders, under external storage, where WhatsApp and WhatsApp Business leave the status media
 * the user has viewed. Each starts with "/" so it can be appended to the storage root.
 */
public final class StatusPaths {
    public static final String statusDir = "/WhatsApp/Media/.Statuses";
    public static final String businessStatusDir = "/WhatsApp Business/Media/.Statuses";

    private StatusPaths() {
    }
}
