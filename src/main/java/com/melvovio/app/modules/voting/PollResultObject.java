package com.melvovio.app.modules.voting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of one poll question: its text, the total votes and the options with their vote counts
 * and percentages. Built by Gson from voting/votingpollresults or from the cached tables.
 */
public class PollResultObject {

    @SerializedName("questionid")
    @Expose
    private String questionid;
    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("votingpollid")
    @Expose
    private String votingpollid;
    @SerializedName("questionvotecount")
    @Expose
    private String questionvotecount;
    /**
     * Starts empty, so a result without an "options" key still has a list to iterate.
     */
    @SerializedName("options")
    @Expose
    private List<Option> options = new ArrayList<>();

    public String getQuestionid() {
        return questionid;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setVotingpollid(String votingpollid) {
        this.votingpollid = votingpollid;
    }

    public String getQuestionvotecount() {
        return questionvotecount;
    }

    public void setQuestionvotecount(String questionvotecount) {
        this.questionvotecount = questionvotecount;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }
}
