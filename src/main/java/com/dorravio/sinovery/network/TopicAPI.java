package com.dorravio.sinovery.network;

import com.dorravio.sinovery.widget.VCallback;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 话题服务接口
 */
public class TopicAPI extends NetAPI {

    /**
     * Own singleton and Retrofit client, apart from NetAPI.instance.
     */
    private static TopicAPI instance;

    protected TopicAPI() {
        super();
    }

    /**
     * Created on first call; lang and token are read from the NetAPI statics at each request.
     */
    public static TopicAPI getInstance() {
        if (instance == null) {
            instance = new TopicAPI();
        }
        return instance;
    }

    /**
     * 话题追踪
     *
     * @param topicId 话题ID
     */
    public void followTopic(int topicId, VCallback callback) {
        // Follow and unfollow send the same arguments; the result for each arrives through request
        // in NetAPI.
        Call<ResponseBody> call = veryServer.followTopic(lang, token, topicId);
        request(call, callback);
    }

    /**
     * 话题取关
     *
     * @param topicId 话题ID
     */
    public void unfollowTopic(int topicId, VCallback callback) {
        Call<ResponseBody> call = veryServer.unfollowTopic(lang, token, topicId);
        request(call, callback);
    }

    /**
     * 发帖前用户信息完整性校验
     *
     * @param callback
     */
    public void checkUserIntegrity(VCallback callback) {
        // Only lang and token are sent, so the result depends on the current token.
        Call<ResponseBody> call = veryServer.checkUserIntegrity(lang, token);
        request(call, callback);
    }

    /**
     * 发布话题
     *
     * @param channelId 频道ID
     * @param title     标题
     * @param content   内容
     * @param images    图片链接
     * @param callback
     */
    public void publishTopic(String channelId, String title, String content, String images, VCallback callback) {
        // images is a single string passed through unchanged; channelId is a String here but an
        // int in addTopicComment.
        Call<ResponseBody> call = veryServer.publishTopic(lang, token, channelId, title, content, images);
        request(call, callback);
    }

    /**
     * 分页获取话题列表
     *
     * @param page        页码
     * @param size        每页数量
     * @param channelId   频道id
     * @param creatorId   创建者id
     * @param callback
     */
    public void queryTopics(int page, int size, String channelId, String creatorId, VCallback callback) {
        // channelId and creatorId are passed as given; neither is checked here.
        Call<ResponseBody> call = veryServer.queryTopics(lang, token, page, size, channelId, creatorId);
        request(call, callback);
    }

    /**
     * 获取话题详情
     *
     * @param topicId  话题ID
     * @param callback
     */
    public void queryTopicDetail(int topicId, VCallback callback) {
        // topicId is an int here, while queryTopics takes channelId and creatorId as strings.
        Call<ResponseBody> call = veryServer.queryTopicDetail(lang, token, topicId);
        request(call, callback);
    }

    /**
     * 获取话题点赞列表
     *
     * @param page     页码
     * @param size     每页数量
     * @param topicId  话题ID
     * @param callback
     */
    public void queryTopicLikes(int page, int size, int topicId, VCallback callback) {
        Call<ResponseBody> call = veryServer.queryTopicLikes(lang, token, page, size, topicId);
        request(call, callback);
    }

    /**
     * 获取话题评论列表
     *
     * @param page     页码
     * @param size     每页数量
     * @param topicId  话题ID
     * @param callback
     */
    public void queryTopicComments(int page, int size, int topicId, VCallback callback) {
        Call<ResponseBody> call = veryServer.queryTopicComments(lang, token, page, size, topicId);
        request(call, callback);
    }

    /**
     * 话题点赞
     *
     * @param topicId  话题ID
     * @param callback
     */
    public void likeTopic(int topicId, VCallback callback) {
        // likeTopic and unlikeTopic take the same arguments; only the endpoint differs.
        Call<ResponseBody> call = veryServer.likeTopic(lang, token, topicId);
        request(call, callback);
    }

    /**
     * 话题取消点赞
     *
     * @param topicId 话题ID
     */
    public void unlikeTopic(int topicId, VCallback callback) {
        Call<ResponseBody> call = veryServer.unlikeTopic(lang, token, topicId);
        request(call, callback);
    }

    /**
     * 话题分享
     *
     * @param topicId   话题ID
     * @param shareType 分享类型
     * @param callback
     */
    public void addTopicShare(int topicId, int shareType, VCallback callback) {
        Call<ResponseBody> call = veryServer.addTopicShare(lang, token, topicId, shareType);
        request(call, callback);
    }

    /**
     * 话题评论
     *
     * @param topicId     话题ID
     * @param topicUserId 话题作者ID
     * @param channelId   频道ID
     * @param comment     评论
     * @param callback
     */
    public void addTopicComment(int topicId, int topicUserId, int channelId,
                                String comment, VCallback callback) {
        // topicUserId and channelId are sent with the comment as well as topicId.
        Call<ResponseBody> call = veryServer.addTopicComment(lang, token, topicId,
                topicUserId, channelId, comment);
        request(call, callback);
    }

    /**
     * 删除话题评论
     *
     * @param commentId   评论ID
     * @param topicId     话题ID
     * @param topicUserId 话题作者ID
     * @param channelId   频道ID
     * @param callback
     */
    public void deleteTopicComment(int commentId, int topicId, int topicUserId, int channelId, VCallback callback) {
        // Sends the same topic, author and channel IDs as addTopicComment, plus commentId.
        Call<ResponseBody> call = veryServer.deleteTopicComment(lang, token, commentId, topicId, topicUserId, channelId);
        request(call, callback);
    }

    /**
     * 点赞评论
     *
     * @param commentId   评论ID
     * @param callback
     */
    public void likeComment(int commentId, VCallback callback) {
        // Comment likes take only commentId, unlike deleteTopicComment, which also sends the
        // topic, author and channel IDs.
        Call<ResponseBody> call = veryServer.likeComment(lang, token, commentId);
        request(call, callback);
    }

    /**
     * 取消点赞评论
     *
     * @param commentId   评论ID
     */
    public void unlikeComment(int commentId, VCallback callback) {
        Call<ResponseBody> call = veryServer.unlikeComment(lang, token, commentId);
        request(call, callback);
    }

    /**
     * 回复评论
     * @param topicId 话题ID
     * @param commentId 评论ID
     * @param toUserId 回复的用户id
     * @param reply 回复内容
     * @param toReplyId 所回复的id
     * @param callback
     */
    public void replyComment(int topicId, int commentId, int toUserId, String reply, String toReplyId, VCallback callback) {
        // toReplyId is a String while the other IDs are ints; it is passed through unchanged.
        Call<ResponseBody> call = veryServer.replyComment(lang, token, topicId, commentId, toUserId, reply, toReplyId);
        request(call, callback);
    }

    /**
     * Needs both the parent commentId and the replyId.
     */
    public void deleteCommentReply(int commentId, int replyId, VCallback callback) {
        Call<ResponseBody> call = veryServer.deleteCommentReply(lang, token, commentId, replyId);
        request(call, callback);
    }
}
