package vroom.data.adv;

import java.io.Serializable;

/**
 * An advert. attachment is the image's file name under GlobalVariable.UPLOAD; addDate is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class Adv implements Serializable {
    private String id, name, description, remark, addDate, attachment;

    public String getId() { return id; }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public String getRemark() { return remark; }

    public String getAddDate() { return addDate; }

    public String getAttachment() { return attachment; }

    public void setAttachment(String attachment) { this.attachment = attachment; }
}
