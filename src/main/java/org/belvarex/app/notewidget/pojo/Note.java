package org.belvarex.app.notewidget.pojo;

import java.util.List;

/**
 * One row of the notes table; todoList holds its checklist rows when isTodo is set.
 */
public class Note {
    /**
     * Null on a Note that has not been stored yet.
     */
    private Integer id;
    private String header = "";
    private String text = "";
    private Integer color = 0;
    private Boolean isTodo = false;
    private Boolean star = false;
    /**
     * Epoch milliseconds; 0 means no reminder.
     */
    private long reminderTime;
    /**
     * Stays null until setTodoList is called, so a Note only carries rows when something sets
     * them.
     */
    private List<Todo> todoList;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public Boolean getIsTodo() {
        return isTodo;
    }

    public void setIsTodo(Boolean isTodo) {
        this.isTodo = isTodo;
    }

    public Boolean getStar() {
        return star;
    }

    public void setStar(Boolean star) {
        this.star = star;
    }

    public long getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
    }

    public List<Todo> getTodoList() {
        return todoList;
    }

    public void setTodoList(List<Todo> todoList) {
        this.todoList = todoList;
    }
}
