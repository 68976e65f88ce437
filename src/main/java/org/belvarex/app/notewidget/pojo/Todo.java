/*
 * Plain data holder for one checklist row, with a getter and setter per field. status starts
 * false, so a new row is unchecked, and note refers back to the owning Note, which the test helper
 * sets on each row before saving the rows.
 */
package org.belvarex.app.notewidget.pojo;

/**
 * One checklist row of a note; status is its checked state.
 */
public class Todo {
    private Integer id;
    private String text;
    private Boolean status = false;
    private Note note;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }
}
