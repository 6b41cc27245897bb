/*
 * Holds one row of the quiz table as a plain data object with fourteen fields, three constructors
 * and a getter and setter per field. It keeps no session or DAO, so it has no lazily loaded
 * relations and no delete, update or refresh of its own; getId fulfils the Id interface.
 */
package net.caldetra.mea.model.greenDao;

import net.caldetra.mea.interfaces.Id;

/**
 * Entity mapped to table "quiz".
 */
public class Quiz implements Id {

    /**
     * The only primitive field, so the key is never null and is 0 until set; all other fields are
     * boxed or String and may be null.
     */
    private long id;
    private String name;
    private String desciption;
    private Integer position;
    private Integer timer;
    private String image;
    private Integer visibility;
    private Integer questionCounter;
    private Integer questionGamificationPoints;
    private Integer starttime;
    private Integer endtime;
    private String userdata;
    /**
     * Boxed, so it can be true, false or unset; callers that unbox it must check for null first.
     */
    private Boolean finished;
    /**
     * Held as a bare id only; this class has no getConvention, so loading the Convention is left
     * to the caller.
     */
    private Long convention_id;

    /**
     * Leaves id at 0 and every other field null.
     */
    public Quiz() {
    }

    /**
     * Sets only the key; every other field stays null.
     */
    public Quiz(long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order exactly and are stored unchecked, so callers must pass them
     * in that sequence.
     */
    public Quiz(long id, String name, String desciption, Integer position, Integer timer, String image, Integer visibility, Integer questionCounter, Integer questionGamificationPoints, Integer starttime, Integer endtime, String userdata, Boolean finished, Long convention_id) {
        this.id = id;
        this.name = name;
        this.desciption = desciption;
        this.position = position;
        this.timer = timer;
        this.image = image;
        this.visibility = visibility;
        this.questionCounter = questionCounter;
        this.questionGamificationPoints = questionGamificationPoints;
        this.starttime = starttime;
        this.endtime = endtime;
        this.userdata = userdata;
        this.finished = finished;
        this.convention_id = convention_id;
    }

    @Override
    public long getId() {
        // Returns the primitive key, so a quiz whose id was never set reports 0.
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesciption() {
        return desciption;
    }

    public void setDesciption(String desciption) {
        this.desciption = desciption;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getTimer() {
        return timer;
    }

    public void setTimer(Integer timer) {
        this.timer = timer;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getVisibility() {
        return visibility;
    }

    public void setVisibility(Integer visibility) {
        this.visibility = visibility;
    }

    public Integer getQuestionCounter() {
        return questionCounter;
    }

    public void setQuestionCounter(Integer questionCounter) {
        this.questionCounter = questionCounter;
    }

    public Integer getQuestionGamificationPoints() {
        return questionGamificationPoints;
    }

    public void setQuestionGamificationPoints(Integer questionGamificationPoints) {
        this.questionGamificationPoints = questionGamificationPoints;
    }

    public Integer getStarttime() {
        return starttime;
    }

    public void setStarttime(Integer starttime) {
        this.starttime = starttime;
    }

    public Integer getEndtime() {
        return endtime;
    }

    public void setEndtime(Integer endtime) {
        this.endtime = endtime;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }

    public Boolean getFinished() {
        return finished;
    }

    public void setFinished(Boolean finished) {
        this.finished = finished;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
