/*
 * A plain data holder for an answer: its id, text, description, value and comment, plus lists of
 * users, departments and locations and a media item. Only the text and description can be set
 * here; unset fields stay null, and the id stays 0.
 */
package com.cybenex.interactions.NewInteraction.models;

import com.cybenex.base.model.Department;
import com.cybenex.base.model.UserData;
import com.cybenex.location.new_models.Location;

import java.util.ArrayList;

/**
 * One offered answer of a question (dropdown entry, yes or no), or, in a submission, the answer
 * that was given with the users, departments, locations or media it names.
 */
public class AnswerModel {
    private int id;
    private String answer;
    private String description;
    private String value;
    private String comment;
    private ArrayList<UserData> users;
    private ArrayList<Department> departments;
    private ArrayList<Location> locations;
    private QuestionModel.Media media;

    public int getId() {
        return id;
    }

    /**
     * Returns the same id as getId, under a second name.
     */
    public int getAnswerId() {
        return id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Returns the same text as getAnswer.
     */
    public String getText() {
        return answer;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public String getComment() {
        return comment;
    }

    public ArrayList<UserData> getUsers() {
        return users;
    }

    public ArrayList<Department> getDepartments() {
        return departments;
    }

    public ArrayList<Location> getLocations() {
        return locations;
    }

    public QuestionModel.Media getMedia() {
        return media;
    }

    @Override
    public String toString() {
        return answer;
    }
}
