package cyralin.statusdownloader.helper;

/**
 * Event posted on the app's event bus.
 */
public class VideosListUpdateEvent {
}
