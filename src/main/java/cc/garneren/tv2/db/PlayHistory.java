/*
 * greenDAO entity for one playback record, stored in PLAY_HISTORY by PlayHistoryDao. The DAO uses
 * the full-argument constructor when reading rows, passing values in column order.
 */
package cc.garneren.tv2.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 播放记录
 */
@Entity
public class PlayHistory {
    /**
     * Leave id null on a new record; the insert fills it from the generated row id. AUTOINCREMENT
     * means the ids of deleted rows are never reused.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * A primitive int, so the column is NOT NULL and the value is 0 on a newly constructed object.
     */
    private int type; //来源类型
    private String data; //视频信息(json)
    private String title;
    private String pageurl;
    /**
     * Stored as text. When it is filled from DateUtils.getYmdhms it has the yyyy-MM-dd HH:mm:ss
     * form, which sorts as a string in time order.
     */
    private String ymdhms; //播放时间

    public PlayHistory() {
    }

    public PlayHistory(Long id, int type, String data, String title, String pageurl, String ymdhms) {
        this.id = id;
        this.type = type;
        this.data = data;
        this.title = title;
        this.pageurl = pageurl;
        this.ymdhms = ymdhms;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPageurl() {
        return this.pageurl;
    }

    public void setPageurl(String pageurl) {
        this.pageurl = pageurl;
    }

    public String getYmdhms() {
        return this.ymdhms;
    }

    public void setYmdhms(String ymdhms) {
        this.ymdhms = ymdhms;
    }
}
