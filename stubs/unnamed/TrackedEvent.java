// Stand-in for the analytics SDK's content-view event: a plain holder of its name, type and id.
package unnamed;

public class TrackedEvent {

    public String contentName;
    public String contentType;
    public String contentId;

    public TrackedEvent setContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    public TrackedEvent setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public TrackedEvent setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }
}
