package vroom.util;

/**
 * One item of a selectable spinner list.
 */
public class KeyPairBoolData {
    private long id;
    private String name;
    private boolean selected;

    public void setId(long id) { this.id = id; }

    public void setName(String name) { this.name = name; }

    public void setSelected(boolean selected) { this.selected = selected; }
}
