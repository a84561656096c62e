/*
 * Sends quiz game events to TrackerReporter. b_question_show carries the running game count and
 * the question and music ids. b_answer_right carries the level, the same ids and the answer time
 * as given.
 */
package ads.loader;

import java.util.HashMap;

/** Reports the quiz game's question shows and right answers. */
public class GameReporter {

    public static void reportQuestionShow(int totalGameCount, String questionId, String musicId) {
        HashMap<String, String> params = new HashMap<>();
        // Concatenating with an empty string sends the count as decimal text.
        params.put("total_game_count", "" + totalGameCount);
        params.put("question_id", questionId);
        params.put("music_id", musicId);
        TrackerReporter.reportEvent("b_question_show", params);
    }

    public static void reportAnswerRight(int gameLevel, String questionId, String musicId, String answerTime) {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_level", "" + gameLevel);
        params.put("question_id", questionId);
        params.put("music_id", musicId);
        params.put("answer_time", answerTime);
        TrackerReporter.reportEvent("b_answer_right", params);
    }
}
