/*
 * Declares the client side of a form-based HTTP API as a Retrofit service interface, covering
 * accounts, messages, channels, follows, search, topics, comments and file upload. Each method
 * maps to one POST whose relative path is resolved against the base URL of the Retrofit instance
 * that builds the implementation. Apart from the two upload methods, every call sends a "lang"
 * field, and most also send a "token" field; sign-in, sign-up, logout's siblings for codes and the
 * token-by-code calls do not. No state is held here: each returned Call sends nothing until it is
 * executed or enqueued, and its raw body is left for the caller to read and parse.
 */
package com.dorravio.sinovery.network;

import android.support.annotation.Nullable;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface VeryServer {
    // user API
    @FormUrlEncoded
    @POST("login.do")
    Call<ResponseBody> signIn(@Field("lang") String lang,
                              @Field("loginType") int loginType,
                              @Field("account") String account,
                              @Field("password") String password,
                              @Field("nickname") String nickname,
                              @Field("avatar") String avatar);

    /**
     * All four values are Strings, so a null phone, password or code is dropped from the form
     * rather than sent empty.
     */
    @FormUrlEncoded
    @POST("register.do")
    Call<ResponseBody> signUp(@Field("lang") String lang,
                              @Field("phone") String phone,
                              @Field("password") String password,
                              @Field("code") String code);

    /**
     * Sends only the language and the token; nothing else identifies the session being ended.
     */
    @FormUrlEncoded
    @POST("logout.do")
    Call<ResponseBody> signOut(@Field("lang") String lang,
                               @Field("token") String token);

    /**
     * Besides the phone number, a separate "nation" field is sent, so the caller passes the number
     * and its region as two values.
     */
    @FormUrlEncoded
    @POST("aws/sendSms.do")
    Call<ResponseBody> sendSMSCode(@Field("lang") String lang,
                                   @Field("phone") String phone,
                                   @Field("nation") String nation);

    /**
     * The email counterpart of sendSMSCode; it takes no region field.
     */
    @FormUrlEncoded
    @POST("aws/sendEmail.do")
    Call<ResponseBody> sendEmailCode(@Field("lang") String lang,
                                   @Field("email") String email);

    @FormUrlEncoded
    @POST("chkRegisterPhone.do")
    Call<ResponseBody> checkSMSCode(@Field("lang") String lang,
                                   @Field("phone") String phone,
                                   @Field("authcode") String smsCode);

    /**
     * Takes only the language and the token, so the server decides which image to return from
     * those alone.
     */
    @FormUrlEncoded
    @POST("system/getStartupImg.do")
    Call<ResponseBody> getStartUpImg(@Field("lang") String lang,
                                     @Field("token") String token);

    /**
     * type and queryUserId are Strings, so passing null for either omits that field and leaves the
     * server to apply its own default.
     */
    @FormUrlEncoded
    @POST("user/getUserInfo.do")
    Call<ResponseBody> getUserInfo(@Field("lang") String lang,
                                   @Field("token") String token,
                                   @Field("type") String type,
                                   @Field("queryUserId") String queryUserId);

    /**
     * Sends the candidate nickname with the token; the result is in the raw body, not in the
     * Call's success state.
     */
    @FormUrlEncoded
    @POST("user/chkUserNickname.do")
    Call<ResponseBody> checkNickname(@Field("lang") String lang,
                                     @Field("token") String token,
                                     @Field("nickname") String nickname);

    @FormUrlEncoded
    @POST("user/checkPassword.do")
    Call<ResponseBody> checkPassword(@Field("lang") String lang,
                                   @Field("token") String token,
                                   @Field("password") String password);

    @FormUrlEncoded
    @POST("user/updateUserInfo.do")
    Call<ResponseBody> updateUserInfo(@Field("lang") String lang,
                                      @Field("token") String token,
                                      @Field("nickname") @Nullable String nickname,
                                      @Field("avatar") @Nullable String avatar,
                                      @Field("sex") @Nullable Integer sex,
                                      @Field("address") @Nullable String address,
                                      @Field("introduction") @Nullable String introduction,
                                      @Field("profession") @Nullable String profession,
                                      @Field("email") @Nullable String email,
                                      @Field("phone") @Nullable String phone,
                                      @Field("password") @Nullable String password);

    /**
     * Takes a phone and its code with no token, so it can be called before any session exists; the
     * code goes out as "authcode".
     */
    @FormUrlEncoded
    @POST("getTokenByPhone.do")
    Call<ResponseBody> authTokenByPhone(@Field("lang") String lang,
                                        @Field("phone") String phone,
                                        @Field("authcode") String smsCode);

    /**
     * Same shape as authTokenByPhone, with an email address in place of the phone.
     */
    @FormUrlEncoded
    @POST("getTokenByEmail.do")
    Call<ResponseBody> authTokenByEmail(@Field("lang") String lang,
                                        @Field("email") String email,
                                        @Field("authcode") String emailCode);

    /**
     * Posts to the same path as updateUserInfo but can only set the password, so every other
     * profile field is absent. If password is null, the body holds only lang and token.
     */
    @FormUrlEncoded
    @POST("user/updateUserInfo.do")
    Call<ResponseBody> changePassword(@Field("lang") String lang,
                                      @Field("token") String token,
                                      @Field("password") @Nullable String password);

    /**
     * The new address is sent with the code under "authcode", so a code must be requested before
     * this call.
     */
    @FormUrlEncoded
    @POST("user/changeEmail.do")
    Call<ResponseBody> changeEmail(@Field("lang") String lang,
                                   @Field("token") String token,
                                   @Field("email") String email,
                                   @Field("authcode") String emailCode);

    /**
     * Mirrors changeEmail for phone numbers; the smsCode parameter is sent as "authcode".
     */
    @FormUrlEncoded
    @POST("user/changePhone.do")
    Call<ResponseBody> changePhone(@Field("lang") String lang,
                                   @Field("token") String token,
                                   @Field("phone") String phone,
                                   @Field("authcode") String smsCode);
    // user API

    // message API
    @FormUrlEncoded
    @POST("msg/getMessageView.do")
    Call<ResponseBody> queryMessageSimple(@Field("lang") String lang,
                                          @Field("token") String token);

    // system message
    @FormUrlEncoded
    @POST("msg/getSysMessageList.do")
    Call<ResponseBody> querySysMsgs(@Field("lang") String lang,
                                    @Field("token") String token,
                                    @Field("pageIndex") int pageIndex,
                                    @Field("pageSize") int pageSize);

    /**
     * messageId and type are Strings here, while similar ids elsewhere are ints; either way they
     * end up as text in the form.
     */
    @FormUrlEncoded
    @POST("msg/delSysMessage.do")
    Call<ResponseBody> deleteSysMsg(@Field("lang") String lang,
                                    @Field("token") String token,
                                    @Field("messageId") String messageId,
                                    @Field("type") String type);
    // system message

    // push message
    @FormUrlEncoded
    @POST("msg/getPushMessageList.do")
    Call<ResponseBody> queryPushMsgs(@Field("lang") String lang,
                                     @Field("token") String token,
                                     @Field("pageIndex") int pageIndex,
                                     @Field("pageSize") int pageSize);

    /**
     * The id field is named "pushMsgId", not "messageId" as for system messages, so the two delete
     * calls are not interchangeable.
     */
    @FormUrlEncoded
    @POST("msg/delUserPushMessage.do")
    Call<ResponseBody> deletePushMsg(@Field("lang") String lang,
                                     @Field("token") String token,
                                     @Field("pushMsgId") String pushMsgId,
                                     @Field("type") String type);

    /**
     * Fetches one push message by its "pushMsgId", the same key used by deletePushMsg.
     */
    @FormUrlEncoded
    @POST("msg/getPushMessageDetail.do")
    Call<ResponseBody> queryPushMsgDetails(@Field("lang") String lang,
                                           @Field("token") String token,
                                           @Field("pushMsgId") String pushMsgId);
    // push message

    // message API


    // channel API
    @FormUrlEncoded
    @POST("channel/getChannelTypeList.do")
    Call<ResponseBody> queryChannelType(@Field("lang") String lang,
                                       @Field("token") String token);

    /**
     * typeId, queryType and channelName are Strings, so any of them set to null is dropped; the
     * two paging ints are always present. For example, pageIndex 1, pageSize 20 and only
     * channelName set sends lang, token, pageIndex=1, pageSize=20 and channelName.
     */
    @FormUrlEncoded
    @POST("channel/getChannelList.do")
    Call<ResponseBody> queryChannels(@Field("lang") String lang,
                                     @Field("token") String token,
                                     @Field("pageIndex") int pageIndex,
                                     @Field("pageSize") int pageSize,
                                     @Field("typeId") String typeId,
                                     @Field("queryType") String queryType,
                                     @Field("channelName") String channelName);

    /**
     * A paged list with no filter fields; only the page values vary between calls.
     */
    @FormUrlEncoded
    @POST("channel/getPopularChannels.do")
    Call<ResponseBody> queryHotChannels(@Field("lang") String lang,
                                        @Field("token") String token,
                                        @Field("pageIndex") int pageIndex,
                                        @Field("pageSize") int pageSize);

    /**
     * channelId is an int here, so it is always sent; publishTopic takes the same field as a
     * String, and both become text such as "channelId=42".
     */
    @FormUrlEncoded
    @POST("channel/getChannelDetail.do")
    Call<ResponseBody> queryChannelDetail(@Field("lang") String lang,
                                          @Field("token") String token,
                                          @Field("channelId") int channelId);

    /**
     * Takes the channel id as an int, so 0 would be sent as "0" rather than dropped.
     */
    @FormUrlEncoded
    @POST("relation/followChannel.do")
    Call<ResponseBody> followChannel(@Field("lang") String lang,
                                     @Field("token") String token,
                                     @Field("channelId") int channelId);

    /**
     * The undo of followChannel, with the same field set on a different path.
     */
    @FormUrlEncoded
    @POST("relation/unfollowChannel.do")
    Call<ResponseBody> unfollowChannel(@Field("lang") String lang,
                                       @Field("token") String token,
                                       @Field("channelId") int channelId);
    // channel API

    // relationship API
    @FormUrlEncoded
    @POST("relation/getMyFollowData.do")
    Call<ResponseBody> queryFollowData(@Field("lang") String lang,
                                       @Field("token") String token,
                                       @Field("type") int type,
                                       @Field("pageIndex") int pageIndex,
                                       @Field("pageSize") int pageSize);

    /**
     * The user to follow is sent as "followId", an int that is always present.
     */
    @FormUrlEncoded
    @POST("relation/followUser.do")
    Call<ResponseBody> followUser(@Field("lang") String lang,
                                  @Field("token") String token,
                                  @Field("followId") int followId);

    /**
     * Same fields as followUser, sent to the unfollow path.
     */
    @FormUrlEncoded
    @POST("relation/unfollowUser.do")
    Call<ResponseBody> unfollowUser(@Field("lang") String lang,
                                       @Field("token") String token,
                                       @Field("followId") int followId);

    /**
     * Follows a topic by its int "topicId".
     */
    @FormUrlEncoded
    @POST("relation/followTopic.do")
    Call<ResponseBody> followTopic(@Field("lang") String lang,
                                     @Field("token") String token,
                                     @Field("topicId") int topicId);

    /**
     * The undo of followTopic, with identical fields.
     */
    @FormUrlEncoded
    @POST("relation/unfollowTopic.do")
    Call<ResponseBody> unfollowTopic(@Field("lang") String lang,
                                       @Field("token") String token,
                                       @Field("topicId") int topicId);
    // relationship API

    // search API
    @FormUrlEncoded
    @POST("search/getSearchResult.do")
    Call<ResponseBody> search(@Field("lang") String lang,
                              @Field("token") String token,
                              @Field("pageIndex") int pageIndex,
                              @Field("pageSize") int pageSize,
                              @Field("word") String word,
                              @Field("type") int type);

    /**
     * Sits with the search calls but posts to a user/ path; it pages with the usual pageIndex and
     * pageSize.
     */
    @FormUrlEncoded
    @POST("user/getPopularUsers.do")
    Call<ResponseBody> queryHotUsers(@Field("lang") String lang,
                                     @Field("token") String token,
                                     @Field("pageIndex") int pageIndex,
                                     @Field("pageSize") int pageSize);

    /**
     * Takes no paging values, so the server picks how many entries to return.
     */
    @FormUrlEncoded
    @POST("search/getPopularWords.do")
    Call<ResponseBody> searchHotData(@Field("lang") String lang,
                                     @Field("token") String token);

    // search API

    // topic API
    @FormUrlEncoded
    @POST("topic/addTopic.do")
    Call<ResponseBody> publishTopic(@Field("lang") String lang,
                                    @Field("token") String token,
                                    @Field("channelId") String channelId,
                                    @Field("title") String title,
                                    @Field("text") String text,
                                    @Field("images") String images);

    /**
     * channelId and creatorId are nullable Strings, so leaving both null requests an unfiltered
     * page, and setting one filters on it alone.
     */
    @FormUrlEncoded
    @POST("topic/getTopicList.do")
    Call<ResponseBody> queryTopics(@Field("lang") String lang,
                                     @Field("token") String token,
                                     @Field("pageIndex") int pageIndex,
                                     @Field("pageSize") int pageSize,
                                   @Field("channelId") @Nullable String channelId,
                                     @Field("creatorId") @Nullable String creatorId);

    /**
     * typeIds is one String field, so any set of type ids must already be joined into a single
     * value by the caller.
     */
    @FormUrlEncoded
    @POST("topic/getHomepageTopics.do")
    Call<ResponseBody> queryHomeTopics(@Field("lang") String lang,
                                       @Field("token") String token,
                                       @Field("pageIndex") int pageIndex,
                                       @Field("pageSize") int pageSize,
                                       @Field("typeIds") String typeIds);

    /**
     * Fetches one topic by its int id.
     */
    @FormUrlEncoded
    @POST("topic/getTopicDetail.do")
    Call<ResponseBody> queryTopicDetail(@Field("lang") String lang,
                                        @Field("token") String token,
                                        @Field("topicId") int topicId);

    /**
     * Adds a like to a topic; the paired unlikeTopic uses the same single topicId field.
     */
    @FormUrlEncoded
    @POST("topic/addTopicAgree.do")
    Call<ResponseBody> likeTopic(@Field("lang") String lang,
                                 @Field("token") String token,
                                 @Field("topicId") int topicId);

    /**
     * Removes the like that likeTopic added.
     */
    @FormUrlEncoded
    @POST("topic/delTopicAgree.do")
    Call<ResponseBody> unlikeTopic(@Field("lang") String lang,
                                   @Field("token") String token,
                                   @Field("topicId") int topicId);

    /**
     * Pages through the likes of one topic, with the topic id sent after the paging values.
     */
    @FormUrlEncoded
    @POST("topic/getTopicAgreeList.do")
    Call<ResponseBody> queryTopicLikes(@Field("lang") String lang,
                                       @Field("token") String token,
                                       @Field("pageIndex") int pageIndex,
                                       @Field("pageSize") int pageSize,
                                       @Field("topicId") int topicId);

    /**
     * Same paging fields as the other list calls, with no filter, so the token alone selects whose
     * followed topics are listed.
     */
    @FormUrlEncoded
    @POST("topic/getFollowTopics.do")
    Call<ResponseBody> queryFollowTopics(@Field("lang") String lang,
                                         @Field("token") String token,
                                         @Field("pageIndex") int pageIndex,
                                         @Field("pageSize") int pageSize);

    /**
     * The Java parameter is named type, but it is sent as "shareType".
     */
    @FormUrlEncoded
    @POST("topic/addTopicShare.do")
    Call<ResponseBody> addTopicShare(@Field("lang") String lang,
                                     @Field("token") String token,
                                     @Field("topicId") int topicId,
                                     @Field("shareType") int type);

    /**
     * Takes only the language and the token, with no paging.
     */
    @FormUrlEncoded
    @POST("topic/getPopularData.do")
    Call<ResponseBody> queryHotData(@Field("lang") String lang,
                                    @Field("token") String token);


    /**
     * Like queryHotData, it sends nothing beyond lang and token.
     */
    @FormUrlEncoded
    @POST("topic/chkUserIntegrity.do")
    Call<ResponseBody> checkUserIntegrity(@Field("lang") String lang,
                                          @Field("token") String token);

    // topic API

    // comment API
    @FormUrlEncoded
    @POST("comment/getTopicComments.do")
    Call<ResponseBody> queryTopicComments(@Field("lang") String lang,
                                          @Field("token") String token,
                                          @Field("pageIndex") int pageIndex,
                                          @Field("pageSize") int pageSize,
                                          @Field("topicId") int topicId);

    /**
     * All four ids are ints and always sent, so the caller must supply the topic's owner and
     * channel along with the topic id.
     */
    @FormUrlEncoded
    @POST("comment/addComment.do")
    Call<ResponseBody> addTopicComment(@Field("lang") String lang,
                                       @Field("token") String token,
                                       @Field("topicId") int topicId,
                                       @Field("topicUserId") int topicUserId,
                                       @Field("channelId") int channelId,
                                       @Field("comment") String comment);

    /**
     * Needs the same topic, owner and channel ids as addTopicComment, plus the comment's own id.
     */
    @FormUrlEncoded
    @POST("comment/delComment.do")
    Call<ResponseBody> deleteTopicComment(@Field("lang") String lang,
                                          @Field("token") String token,
                                          @Field("commentId") int commentId,
                                          @Field("topicId") int topicId,
                                          @Field("topicUserId") int topicUserId,
                                          @Field("channelId") int channelId);

    /**
     * Likes a comment by its int "commentId".
     */
    @FormUrlEncoded
    @POST("comment/addCommentAgree.do")
    Call<ResponseBody> likeComment(@Field("lang") String lang,
                                   @Field("token") String token,
                                   @Field("commentId") int commentId);

    /**
     * Removes the like that likeComment added.
     */
    @FormUrlEncoded
    @POST("comment/delCommentAgree.do")
    Call<ResponseBody> unlikeComment(@Field("lang") String lang,
                                     @Field("token") String token,
                                     @Field("commentId") int commentId);

    /**
     * toReplyId is a String, so null drops it from the form, but the int ids are always sent,
     * with 0 sent as "0".
     */
    @FormUrlEncoded
    @POST("comment/addCommentReply.do")
    Call<ResponseBody> replyComment(@Field("lang") String lang,
                                    @Field("token") String token,
                                    @Field("topicId") int topicId,
                                    @Field("commentId") int commentId,
                                    @Field("toUserId") int toUserId,
                                    @Field("reply") String reply,
                                    @Field("toReplyId") String toReplyId);

    /**
     * Takes both the parent comment id and the reply id, each always sent as an int.
     */
    @FormUrlEncoded
    @POST("comment/delCommentReply.do")
    Call<ResponseBody> deleteCommentReply(@Field("lang") String lang,
                                          @Field("token") String token,
                                          @Field("commentId") int commentId,
                                          @Field("replyId") int replyId);

    // comment API

    // file upload API
    @Multipart
    @POST("fileUpload.do")
    Call<ResponseBody> uploadFile(@Part MultipartBody.Part file);

    /**
     * Posts to the same path as uploadFile, but takes a whole MultipartBody as the request body
     * instead of one part, so the caller builds the body, with its own content type and boundary,
     * holding as many parts as needed.
     */
    @POST("fileUpload.do")
    Call<ResponseBody> uploadFiles(@Body MultipartBody requestBody);
    // file upload API
}
