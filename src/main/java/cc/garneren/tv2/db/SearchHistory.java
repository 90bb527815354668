/*
 * greenDAO entity for one search, stored in SEARCH_HISTORY by SearchHistoryDao. The four-argument
 * constructor takes values in the column order the DAO reads.
 */
package cc.garneren.tv2.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 搜索记录
 */
@Entity
public class SearchHistory {
    /**
     * Null until the record is inserted, when the DAO copies the generated row id back.
     * AUTOINCREMENT keeps ids of deleted rows from being reused.
     */
    @Id(autoincrement = true)
    private Long id;
    private String keywords; //关键字
    /**
     * Stored as raw text. Parsing the array is left to whoever reads the record.
     */
    private String result; //搜索结果(json数组)
    private String ymdhms; //搜索时间

    public SearchHistory() {
    }

    public SearchHistory(Long id, String keywords, String result, String ymdhms) {
        this.id = id;
        this.keywords = keywords;
        this.result = result;
        this.ymdhms = ymdhms;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeywords() {
        return this.keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getResult() {
        return this.result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getYmdhms() {
        return this.ymdhms;
    }

    public void setYmdhms(String ymdhms) {
        this.ymdhms = ymdhms;
    }
}
