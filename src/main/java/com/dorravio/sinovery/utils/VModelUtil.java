/*
 * Reads flag fields from several model types through one Object parameter. Each method checks the
 * runtime type and returns false for null or for any type it does not list. Follow and like treat
 * any nonzero flag as true, while read needs exactly 1.
 */
package com.dorravio.sinovery.utils;

import com.dorravio.sinovery.main.bean.ChannelModel;
import com.dorravio.sinovery.main.bean.CommentModel;
import com.dorravio.sinovery.main.bean.MsgPushModel;
import com.dorravio.sinovery.main.bean.MsgSysModel;
import com.dorravio.sinovery.main.bean.TopicModel;
import com.dorravio.sinovery.main.bean.UserModel;

/**
 * Model tool class.
 */

public class VModelUtil{

    /**
     * Only channel, topic and user models carry isFllow; an isFllow of 2 also counts as followed.
     */
    public static boolean isFollow(Object object){
        boolean result = false;
        if(object instanceof ChannelModel){
            result = ((ChannelModel) object).isFllow != 0;
        }else if(object instanceof TopicModel){
            result = ((TopicModel) object).isFllow != 0;
        }else if(object instanceof UserModel){
            result = ((UserModel) object).isFllow != 0;
        }
        return result;
    }

    /**
     * Topics and comments are the only likable types; any nonzero isAgree counts as liked.
     */
    public static boolean isLike(Object object){
        boolean result = false;

        if(object instanceof TopicModel){
            result = ((TopicModel) object).isAgree != 0;
        }else if(object instanceof CommentModel){
            result = ((CommentModel) object).isAgree != 0;
        }
        return result;
    }

    /**
     * Unlike the checks above, only a value of exactly 1 means read, so 2 returns false.
     */
    public static boolean isRead(Object object){
        boolean result = false;

        if(object instanceof MsgSysModel){
            result = ((MsgSysModel) object).isRead == 1;
        }else if(object instanceof MsgPushModel){
            result = ((MsgPushModel) object).isRead == 1;
        }
        return result;
    }

}
