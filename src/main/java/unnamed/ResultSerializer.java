package unnamed;

import java.util.List;

/**
 * Writes a result list as the JSON that BaiDaChamActivity reads from its "rightwrong" extra.
 */
public class ResultSerializer {

    public String serialize(List<ResultRecord> results) {
        return new com.google.gson.Gson().toJson(results);
    }
}
