/*
 * Describes one content item shared by the feed, search, bookmark and detail replies: text,
 * images, author, like and bookmark state, tags, an optional poll and nested related items.
 */
package app.alvatia.requestresponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Pies implements Serializable {
    public String id;
    public String dbId;
    public String title;
    public String shortContent;
    public String fullImageUrl;
    public String thumbnailImageUrl;
    public boolean onlyImagePie;
    public boolean liked;
    public boolean hasPoll;
    public boolean titleStatus;
    public boolean bookmarked;
    public String createDate;
    public String readableTime;
    public String authorId;
    public String authorName;
    public String authorProfileImage;
    public ArrayList<NewsOfTheDay> newsOfTheDay;
    public Poll poll;
    /**
     * Starts empty so a missing key reads as an empty string, though an explicit JSON null still
     * replaces it.
     */
    public String content = "";
    public int likeCount;
    /**
     * Both arrays start with three empty slots; a reply that supplies the key replaces the whole
     * array, so its length then follows the JSON.
     */
    public String[] tagIDs = {"", "", ""};
    public String[] tagNames = {"", "", ""};
    public ArrayList<Pies> relatedPies;

    public static class NewsOfTheDay implements Serializable {
        public String fullImageUrlVo;
        public String thumbnailImageUrlVo;
    }

    public static class PollChoices implements Serializable {
        public String choiceValue;
        public String choiceText;
        public int percentage;
    }

    public static class Poll implements Serializable {
        public String pieId;
        public boolean hasUserSubmittedPoll;
        public String pollText;
        public List<PollChoices> pollChoices;
    }

}
