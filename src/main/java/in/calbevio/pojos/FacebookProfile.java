/*
 * Each nested class mirrors a level of the JSON, and field names serve as keys because none
 * carries an annotation. The photo URL is therefore getPicture().getData().getUrl() and the cover
 * is getCover().getSource(). Any missing level comes back null, so callers must check each step.
 */
package in.calbevio.pojos;

/**
 * The stored profile JSON: name, picture.data.url and cover.source.
 */
public class FacebookProfile {

    private String name;
    private Picture picture;
    private Cover cover;

    public String getName() {
        return name;
    }

    public Picture getPicture() {
        return picture;
    }

    public Cover getCover() {
        return cover;
    }

    public static class Picture {
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class Cover {
        private String source;

        public String getSource() {
            return source;
        }
    }
}
