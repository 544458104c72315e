/*
 * Carries an int question limit in a public field, so callers may read or overwrite it directly.
 */
package com.torlelio.doctormobile.event;

public class SetQuestionLimitEvent {
    public int questionLimit;

    public SetQuestionLimitEvent(int questionLimit){
        this.questionLimit = questionLimit;
    }

    public int getQuestionLimit() {
        return questionLimit;
    }

}
