/*
 * Plain holder for the logged-in user's profile. TVApplication.setUserInfo fills it from server
 * JSON, and it is replaced as a whole on login or logout.
 */
package cc.garneren.tv2.base;

/**
 * 用户信息
 */
public class UserInfo {
    private String username; //用户名
    private String nickname; //昵称
    private String faceimg; //头像
    /**
     * Stays 0 when the server response has no score.
     */
    private int score; //金豆

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFaceimg() {
        return faceimg;
    }

    public void setFaceimg(String faceimg) {
        this.faceimg = faceimg;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
