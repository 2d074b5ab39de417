package brimedex.tech.thryll_organiser.data.models.events;

/**
 * Reply of uploadImage: the URLs of the stored image and of its icon and preview.
 */
public class EventImageUploadResponse {
    private boolean success;
    private EventImages images;

    public boolean isSuccess() {
        return success;
    }

    public EventImages getImages() {
        return images;
    }
}
