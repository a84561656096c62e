/*
 * Sends quiz answer data to TrackerReporter. The questionnaire's answer list goes out as
 * u_question_answer. Each wrong answer goes out as b_answer_fail, with its level and its question,
 * music and chosen-answer ids.
 */
package ads.loader;

import java.util.HashMap;

/** Reports questionnaire answers and wrong quiz answers. */
public class AnswerReporter {

    public static void reportAnswerList(String answerList) {
        HashMap<String, String> params = new HashMap<>();
        params.put("answer_list", answerList);
        TrackerReporter.reportEvent("u_question_answer", params);
    }

    public static void reportFailure(int gameLevel, String questionId, String musicId, String answerQuestionId) {
        HashMap<String, String> params = new HashMap<>();
        // Concatenating with an empty string sends the level as decimal text.
        params.put("game_level", "" + gameLevel);
        params.put("question_id", questionId);
        params.put("music_id", musicId);
        params.put("answer_question_id", answerQuestionId);
        TrackerReporter.reportEvent("b_answer_fail", params);
    }
}
