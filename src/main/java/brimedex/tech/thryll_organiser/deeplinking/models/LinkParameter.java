package brimedex.tech.thryll_organiser.deeplinking.models;

/**
 * One key=value pair of a shared link's query.
 */
public class LinkParameter {
    private final String key;
    private final String value;

    public LinkParameter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
