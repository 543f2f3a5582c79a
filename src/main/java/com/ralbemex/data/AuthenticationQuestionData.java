/*
 * Carries one question's display number, text, options and chosen num, and parcels all four with
 * the options as a typed list. The Parcel constructor must read in exactly the order writeToParcel
 * writes; otherwise every later field is misread.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A question of the identity check, mapped by fastjson. answer is 0 until an option is chosen.
 */
public class AuthenticationQuestionData implements Parcelable {
    private int quesnum;
    private String question;
    /**
     * May be null after mapping; QuestionAdapter then shows the question with no buttons.
     */
    private List<AuthenticationOptionsData> options;
    /**
     * Holds the chosen option's num, which QuestionAdapter passes to RadioGroup.check.
     */
    private int answer;

    public AuthenticationQuestionData() {
    }

    protected AuthenticationQuestionData(Parcel in) {
        quesnum = in.readInt();
        question = in.readString();
        // A fresh list is made for readTypedList to fill, so a question read from a Parcel always
        // has a non-null options list.
        options = new ArrayList<>();
        in.readTypedList(options, AuthenticationOptionsData.CREATOR);
        answer = in.readInt();
    }

    public int getQuesnum() {
        return quesnum;
    }

    public void setQuesnum(int quesnum) {
        this.quesnum = quesnum;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<AuthenticationOptionsData> getOptions() {
        return options;
    }

    public void setOptions(List<AuthenticationOptionsData> options) {
        this.options = options;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(quesnum);
        dest.writeString(question);
        dest.writeTypedList(options);
        dest.writeInt(answer);
    }

    public static final Creator<AuthenticationQuestionData> CREATOR = new Creator<AuthenticationQuestionData>() {
        @Override
        public AuthenticationQuestionData createFromParcel(Parcel in) {
            return new AuthenticationQuestionData(in);
        }

        @Override
        public AuthenticationQuestionData[] newArray(int size) {
            return new AuthenticationQuestionData[size];
        }
    };
}
