/*
 * Turns JSON strings from network responses into model objects, one static method per model. Each
 * call builds a new Gson and returns its fromJson result. A null input yields null, and malformed
 * JSON throws Gson's JsonSyntaxException to the caller. Single objects are mapped by their Class.
 * Lists are mapped through a TypeToken, whose anonymous subclass keeps the element type that
 * erasure would otherwise drop. The result wrappers also use a TypeToken, although for a
 * non-generic class this gives the same type as the class literal.
 */
package com.dorravio.sinovery.utils;

import com.dorravio.sinovery.main.bean.ChannelModel;
import com.dorravio.sinovery.main.bean.ChannelResult;
import com.dorravio.sinovery.main.bean.ChannelTypeModel;
import com.dorravio.sinovery.main.bean.CommentResult;
import com.dorravio.sinovery.main.bean.LikeResult;
import com.dorravio.sinovery.main.bean.MsgPushModel;
import com.dorravio.sinovery.main.bean.MsgPushResult;
import com.dorravio.sinovery.main.bean.MsgSysModel;
import com.dorravio.sinovery.main.bean.MsgSysResult;
import com.dorravio.sinovery.main.bean.SearchWordModel;
import com.dorravio.sinovery.main.bean.TopicModel;
import com.dorravio.sinovery.main.bean.TopicResult;
import com.dorravio.sinovery.main.bean.UserModel;
import com.dorravio.sinovery.main.bean.UserResult;
import com.dorravio.sinovery.sign.third.ThirdModel;
import com.dorravio.sinovery.splash.ADSModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson tool class.
 */

public class VGson{

    /**
     * Maps one topic object; fields missing from the JSON keep their Java defaults.
     */
    public static TopicModel parseTopic(String data){
        Gson gson = new Gson();
        return gson.fromJson(data, TopicModel.class);
    }

    /**
     * The TypeToken here describes plain TopicResult, so it behaves exactly like passing
     * TopicResult.class.
     */
    public static TopicResult parseTopicList(String data){
        Gson gson = new Gson();
        Type type = new TypeToken<TopicResult>(){
        }.getType();
        return gson.fromJson(data, type);
    }

    public static List<ChannelModel> parseHotChannels(String data){
        Gson gson = new Gson();
        // Without the token, Gson could not know the list elements are ChannelModel and would not
        // build ChannelModel objects.
        Type type = new TypeToken<List<ChannelModel>>(){
        }.getType();
        return gson.fromJson(data, type);
    }

    public static List<ChannelTypeModel> parseChannelType(String data){
        Gson gson = new Gson();
        Type type = new TypeToken<List<ChannelTypeModel>>(){
        }.getType();
        return gson.fromJson(data, type);
    }

    public static ChannelModel parseChannel(String data){
        Gson gson = new Gson();
        return gson.fromJson(data, ChannelModel.class);
    }

    /**
     * A paged or wrapped channel response, parsed the same way as the topic result.
     */
    public static ChannelResult parseChannelList(String data){
        Gson gson = new Gson();
        Type type = new TypeToken<ChannelResult>(){
        }.getType();
        return gson.fromJson(data, type);
    }

    public static UserModel parseUser(String data){
        Gson gson = new Gson();
        return gson.fromJson(data, UserModel.class);
    }

    /**
     * User list wrapper; the bare-array form of users goes through parseHotUsers instead.
     */
    public static UserResult parseUserList(String data){
        Gson gson = new Gson();
        Type type = new TypeToken<UserResult>(){
        }.getType();
        return gson.fromJson(data, type);
    }

    public static List<UserModel> parseHotUsers(String data){
        Gson gson = new Gson();
        // Needed for a JSON array of users, for example [{...},{...}] becomes a two-element
        // List<UserModel>.
        Type type = new TypeToken<List<UserModel>>(){
        }.getType();
        return gson.fromJson(data, type);
    }

    public static LikeResult parseLikeList(String data){
        Gson gson = new Gson();
        Type type = new TypeToken<LikeResult>(){
        }.getType();
        return gson.fromJson(data, type);
    }

    /**
     * Comment list wrapper; a field name that does not match the JSON is simply left at its
     * default.
     */
    public static CommentResult parseCommentList(String data){
        Gson gson = new Gson();
        Type type = new TypeToken<CommentResult>(){
        }.getType();
        return gson.fromJson(data, type);
    }

    public static List<SearchWordModel> parseSearchWords(String data){
        Gson gson = new Gson();
        // Search words come as a JSON array, hence the list token.
        Type type = new TypeToken<List<SearchWordModel>>(){
        }.getType();
        return gson.fromJson(data, type);
    }

    public static MsgPushModel parseMsgPush(String data){
        Gson gson = new Gson();
        return gson.fromJson(data, MsgPushModel.class);
    }

    /**
     * Push-message result wrapper, parsed as a plain class type.
     */
    public static MsgPushResult parseMsgPushResult(String data){
        Gson gson = new Gson();
        Type type = new TypeToken<MsgPushResult>(){
        }.getType();
        return gson.fromJson(data, type);
    }

    public static MsgSysModel parseMsgSys(String data){
        Gson gson = new Gson();
        return gson.fromJson(data, MsgSysModel.class);
    }

    public static MsgSysResult parseMsgSysResult(String data){
        Gson gson = new Gson();
        Type type = new TypeToken<MsgSysResult>(){
        }.getType();
        return gson.fromJson(data, type);
    }

    /**
     * Used by SplashActivity on the startup-ad response; a response without appStartupImg leaves
     * that field null.
     */
    public static ADSModel parseADSModel(String data){
        Gson gson = new Gson();
        return gson.fromJson(data, ADSModel.class);
    }

    /**
     * Same mapping in one expression; it still creates a new Gson on each call.
     */
    public static ThirdModel parseThirdModel(String data) {
        return new Gson().fromJson(data, ThirdModel.class);
    }

}
