/*
 * Plain holder for one row of the Quiz_have_UserGroup link table, pairing a quiz id with a user
 * group id under a convention id. Every field is a nullable Long; QuizHaveUserGroupDao fills them
 * from a cursor and writes the generated id back after an insert.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "Quiz_have_UserGroup".
 */
public class QuizHaveUserGroup {

    /**
     * Stays null until a key is assigned, which lets SQLite choose one on insert.
     */
    private Long id;
    private Long Quiz_id;
    private Long UserGroup_id;
    private Long convention_id;

    public QuizHaveUserGroup() {
    }

    public QuizHaveUserGroup(Long id) {
        this.id = id;
    }

    public QuizHaveUserGroup(Long id, Long Quiz_id, Long UserGroup_id, Long convention_id) {
        this.id = id;
        this.Quiz_id = Quiz_id;
        this.UserGroup_id = UserGroup_id;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getQuiz_id() {
        return Quiz_id;
    }

    public void setQuiz_id(Long Quiz_id) {
        this.Quiz_id = Quiz_id;
    }

    public Long getUserGroup_id() {
        return UserGroup_id;
    }

    public void setUserGroup_id(Long UserGroup_id) {
        this.UserGroup_id = UserGroup_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
