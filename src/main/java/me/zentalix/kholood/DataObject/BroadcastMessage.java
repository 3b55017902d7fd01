/*
 * Holds one broadcast: its id, name, message text, publish date string and the Community objects
 * it is sent with. Every field starts non-null, either as an empty string or an empty list.
 * convertReceivedDate reduces a date-time string in either of two accepted layouts to a plain
 * year-month-day string.
 */
package me.zentalix.kholood.DataObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BroadcastMessage implements Serializable{
    String id = "";
    String name = "";
    String broadcastMessage = "";
    /**
     * Starts as an empty list, and the getter returns this same list, so a caller that adds to it
     * changes this message.
     */
    ArrayList<Community> communitiesToBroadcastWith = new ArrayList<>();

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    String publishDate= "";

    public BroadcastMessage() {
        super();
    }

    /**
     * The id and the community list keep their defaults here and are filled in later through the
     * setters.
     */
    public BroadcastMessage(String name, String broadcastMessage,String publishDate) {
        this.name = name;
        this.broadcastMessage = broadcastMessage;
        this.publishDate=publishDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBroadcastMessage() {
        return broadcastMessage;
    }

    public void setBroadcastMessage(String broadcastMessage) {
        this.broadcastMessage = broadcastMessage;
    }

    public ArrayList<Community> getCommunitiesToBroadcastWith() {
        return communitiesToBroadcastWith;
    }

    public void setCommunitiesToBroadcastWith(ArrayList<Community> communitiesToBroadcastWith) {
        this.communitiesToBroadcastWith = communitiesToBroadcastWith;
    }

    /**
     * Tries the long-month, 12-hour layout first, then the numeric, 24-hour layout, and writes
     * whichever one parses as yyyy-MM-dd, dropping the time. If neither fits, the input is
     * returned unchanged, so a caller cannot tell a failed conversion from a string that was
     * already short.
     */
    public String convertReceivedDate(String stringDate){
        String date = stringDate;
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy hh:mm:ss", Locale.ENGLISH);
            SimpleDateFormat desiredFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            try {
                date = desiredFormat.format(sdf.parse(stringDate));
            } catch (ParseException e) {
                // Reached only when the first layout throws ParseException; this layout reads the
                // hour on a 0–23 clock.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                SimpleDateFormat desiredFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                try {
                    // if the format of the string provided doesn't match the format we declared
                    // before an exception will be thrown
                    date = desiredFormat1.format(sdf1.parse(stringDate));

                } catch (ParseException e2) {
                }

            }
        }catch (Exception e){
        }
        return date;
    }

}
