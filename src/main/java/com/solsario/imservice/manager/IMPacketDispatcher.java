/*
 * Routes incoming server packets by command id. Each of the five static methods covers one
 * module's ids: it parses the protobuf response type that matches the id from the given
 * CodedInputStream, then passes the result to a manager singleton, a screen's instance(), or a
 * static screen handler. An id the method does not know returns at once without reading the
 * stream. A parse IOException is logged with the id and swallowed, so the caller gets no signal.
 * The caller must pick the right module method first, and the methods share only the static
 * logger.
 */
package com.solsario.imservice.manager;

import com.google.protobuf.CodedInputStream;
import com.solsario.protobuf.IMBuddy;
import com.solsario.protobuf.IMFollow;
import com.solsario.protobuf.IMGroup;
import com.solsario.protobuf.IMLogin;
import com.solsario.protobuf.IMMessage;
import com.solsario.ui.activity.CheckPhoneActivity;
import com.solsario.ui.activity.EveryBodyPublishContentActivity;
import com.solsario.ui.activity.FindMasterInfoActivity;
import com.solsario.ui.activity.FindUserDegreeActivity;
import com.solsario.ui.activity.FindUserInfoActivity;
import com.solsario.ui.activity.GetMoneyContactActivity;
import com.solsario.ui.activity.JoinTrainPartyActivity;
import com.solsario.ui.activity.LookPublishPartPageActivity;
import com.solsario.ui.activity.MasterApplyActivity;
import com.solsario.ui.activity.MobileContactListActivity;
import com.solsario.ui.activity.ModifyPasswordActivity;
import com.solsario.ui.activity.ModifyStyleActivity;
import com.solsario.ui.activity.PublishTxtPageActivity;
import com.solsario.ui.activity.RegisterActivity;
import com.solsario.ui.activity.ReportUserActivity;
import com.solsario.ui.activity.ResetPasswordActivity;
import com.solsario.ui.activity.SpreadMoneyInfoActivity;
import com.solsario.ui.activity.SubmitNewEduActivity;
import com.solsario.ui.activity.SubmitNewPartyActivity;
import com.solsario.ui.activity.SubmitNewTeacherActivity;
import com.solsario.ui.activity.UserTestActivity;
import com.solsario.ui.activity.UserTestQuestionActivity;
import com.solsario.ui.fragment.ContactFragment;
import com.solsario.ui.fragment.InternalFragment;
import com.solsario.ui.fragment.PublishFragment;
import com.solsario.ui.fragment.UserInfoFragment;
import com.solsario.utils.Logger;

import java.io.IOException;

/**
 * 根据CID信息分发不同的解包行为
 */
public class IMPacketDispatcher {

    /**
     * Shared by all five methods and used only in their catch blocks, where %d formats the failing
     * command id.
     */
    private static Logger logger = Logger.getLogger(IMPacketDispatcher.class);
    private static final String TAG = "IMPacketDispatcher";
    /**login模块的数据包转发*/
    public static void loginPacketDispatcher(int commandId, CodedInputStream buffer){
        // The try covers both parsing and the handler call, but only IOException is caught, so a
        // runtime exception thrown inside a handler still reaches the caller.
        try{
            // Ids are only meaningful within this module's method; for example, 517 passed here
            // hits default and is dropped, while in buddyPacketDispatcher it reaches
            // IMContactManager.
            switch (commandId){
                case 263://被踢出
                    // parseFrom reads the message from the stream's current position. Because
                    // parsing happens before the handler call, a malformed payload throws before
                    // any manager or screen is touched.
                    IMLogin.IMKickUser  userKickOut=IMLogin.IMKickUser.parseFrom(buffer);
                    IMLoginManager.instance().onKickout(userKickOut);
                    break;
                case 262://退出登录登录
                    IMLogin.IMLogoutRsp imLogoutRsp=IMLogin.IMLogoutRsp.parseFrom(buffer);
                    IMLoginManager.instance().onRepLoginOut(imLogoutRsp);
                    break;
                case  269:  //&注册
                    System.out.println("执行返回的结果 ");
                    // Id 269 parses the buddy module's IMModifyUserInfoRsp, the same type that id
                    // 535 parses in buddyPacketDispatcher. Here the result goes to the
                    // registration screen instead, so the id alone decides the receiver.
                    IMBuddy.IMModifyUserInfoRsp UserRsp=IMBuddy.IMModifyUserInfoRsp.parseFrom(buffer);
                    RegisterActivity.instance().onRepRegister(UserRsp);
                    break;
                case  273:  //&验证手机号
                    System.out.println("验证手机之后返回的结果");
                    IMLogin.IMVerifyPhoneRes imVerifyPhoneRsp=IMLogin.IMVerifyPhoneRes.parseFrom(buffer);
                    // The verify, modify-password and forget-password replies (273, 271, 275) each
                    // go to the single screen instance that issued the request, reached through
                    // its static instance().
                    CheckPhoneActivity.instance().onRepVerifyPhone(imVerifyPhoneRsp);

                    break;
                case  271:  //&修改密码
                    System.out.println("修改密码返回结果 ");
                    IMLogin.IMModifyPassRes imModifyPassRsp=IMLogin.IMModifyPassRes.parseFrom(buffer);
                    ModifyPasswordActivity.instance().onRepModifyPass(imModifyPassRsp);
                    break;
                case  275:  //&忘记密码
                    System.out.println("忘记密码返回结果 ");
                    IMLogin.IMForgetPassRes imForgetPassRsp=IMLogin.IMForgetPassRes.parseFrom(buffer);
                    ResetPasswordActivity.instance().onRepForgetPass(imForgetPassRsp);
                    break;
                // Unknown login ids return silently, leaving the buffer unread and writing no log
                // line.
                default:
                    return;
            }
        }catch (IOException e){

            // InvalidProtocolBufferException extends IOException, so a truncated or corrupt
            // payload ends up here. Only the id is logged; the exception itself is not.
            logger.e("loginPacketDispatcher# error,cid:%d",commandId);
        }
    }

    /**buddy模块的数据包转发*/
    public static void buddyPacketDispatcher(int commandId,CodedInputStream buffer){
        try{
            // Case order does not matter to a Java switch, so the ids appear out of numeric order
            // (547 before 545). A new id needs only a new case with its parse call, handler call
            // and break.
            switch (commandId)
            {case 526:
                IMBuddy.IMPCLoginStatusNotify statusNotify=IMBuddy.IMPCLoginStatusNotify.parseFrom(buffer);
                // Id 526 is the one buddy-module id that is routed to the login manager rather
                // than a contact, session or screen receiver.
                IMLoginManager.instance().onLoginStatusNotify(statusNotify);
                break;
                case  514:
                    IMBuddy.IMRecentContactSessionRsp recentContactSessionRsp=IMBuddy.IMRecentContactSessionRsp.parseFrom(buffer);
                    // Recent-session (514) and remove-session (519) replies both go to
                    // IMSessionManager; user-detail, all-user and department replies (517, 521,
                    // 529) go to IMContactManager.
                    IMSessionManager.instance().onRepRecentContacts(recentContactSessionRsp);
                    break;
                case  517:
                  IMBuddy.IMUsersInfoRsp imUsersInfoRsp=IMBuddy.IMUsersInfoRsp.parseFrom(buffer);
                    IMContactManager.instance().onRepDetailUsers(imUsersInfoRsp);
                    break;

                case 519:
                    IMBuddy.IMRemoveSessionRsp removeSessionRsp=IMBuddy.IMRemoveSessionRsp.parseFrom(buffer);
                    IMSessionManager.instance().onRepRemoveSession(removeSessionRsp);
                    break;
                case  521:
                    IMBuddy.IMAllUserRsp imAllUserRsp=IMBuddy.IMAllUserRsp.parseFrom(buffer);
                    IMContactManager.instance().onRepAllUsers(imAllUserRsp);
                    break;
                case  529:
                    IMBuddy.IMDepartmentRsp departmentRsp=IMBuddy.IMDepartmentRsp.parseFrom(buffer);
                    IMContactManager.instance().onRepDepartment(departmentRsp);
                    break;
                case 531:
                    IMBuddy.IMNearUserRsp imNearUserRsp=IMBuddy.IMNearUserRsp.parseFrom(buffer);
                    // Near-user, near-teacher, near-organisation and near-activity replies (531,
                    // 547, 545, 549) all reach the same InternalFragment instance, each through
                    // its own method.
                    InternalFragment.instance().getNearUserInfo(imNearUserRsp);
                    break;
                case  533:
                    IMBuddy.IMPhoneContactRsp imPhoneContactRsp=IMBuddy.IMPhoneContactRsp.parseFrom(buffer);
                    MobileContactListActivity.instance().getContactRsp(imPhoneContactRsp);
                    break;
                case  535:
                    IMBuddy.IMModifyUserInfoRsp imModifyUserInfoRsp=IMBuddy.IMModifyUserInfoRsp.parseFrom(buffer);
                    System.out.println("modifyInfo触发服务器返回结果");
                    ModifyStyleActivity.instance().getModifyUserInfo(imModifyUserInfoRsp);
                    break;
                case  537:
                    IMBuddy.IMResourceInfoRsp imResourceRsp=IMBuddy.IMResourceInfoRsp.parseFrom(buffer);
                    // Ids 537 and 577 both decode IMResourceInfoRsp, but 537 goes to
                    // FindUserInfoActivity and 577 to FindUserDegreeActivity, so the two must keep
                    // distinct ids.
                    FindUserInfoActivity.instance().getFindUserInfo(imResourceRsp);
                    break;
                case  547:
                    IMBuddy.IMNearTeacherRsp imNearTeacherRsp=IMBuddy.IMNearTeacherRsp.parseFrom(buffer);
                    InternalFragment.instance().getNearTeacherInfoRsp(imNearTeacherRsp);
                    break;
                case  545:
                    IMBuddy.IMNearEduOrgRsp imNearEduOrgRsp=IMBuddy.IMNearEduOrgRsp.parseFrom(buffer);
                    InternalFragment.instance().getNearEduOrgRsp(imNearEduOrgRsp);
                    break;
                case 549:
                    IMBuddy.IMNearActivityRsp imNearActivityRsp=IMBuddy.IMNearActivityRsp.parseFrom(buffer);
                    InternalFragment.instance().getNearActivityRsp(imNearActivityRsp);
                    break;
                case  551:
                    IMBuddy.IMActivityEnrollRsp imActivityEnrollRsp=IMBuddy.IMActivityEnrollRsp.parseFrom(buffer);
                    JoinTrainPartyActivity.instance().getJoinPartyInfoRsp(imActivityEnrollRsp);
                    break;
                case  553:
                    IMBuddy.IMTestQuestionRsp imTestQuestionRsp=IMBuddy.IMTestQuestionRsp.parseFrom(buffer);
                    // The test flow is split across two screens: question replies (553) go to
                    // UserTestActivity and answer replies (561) go to UserTestQuestionActivity.
                    UserTestActivity.instance().getTestQuestionInfo(imTestQuestionRsp);
                    break;
                case  561:
                    IMBuddy.IMTestAnswerRsp imTestAnswerRsp=IMBuddy.IMTestAnswerRsp.parseFrom(buffer);
                    UserTestQuestionActivity.instance().getTestAnswerRsp(imTestAnswerRsp);
                    break;
                case  563:
                    IMBuddy.IMSpreadMoneyRsp imSpreadMoneyRsp=IMBuddy.IMSpreadMoneyRsp.parseFrom(buffer);
                    SpreadMoneyInfoActivity.instance().getSpreadMoneyRsp(imSpreadMoneyRsp);
                    break;
                case  565:
                    IMBuddy.IMMasterApplyRsp imMasterApplyRsp=IMBuddy.IMMasterApplyRsp.parseFrom(buffer);
                    System.out.println("申请成为师傅返回结果");
                    MasterApplyActivity.instance().getMasterApplyRsp(imMasterApplyRsp);
                    break;
                case  567:
                    IMBuddy.IMSearchMasterRsp imSearchMasterRsp=IMBuddy.IMSearchMasterRsp.parseFrom(buffer);
                    System.out.println("查找师傅返回结果");
                    FindMasterInfoActivity.instance().getMasterInfoRsp(imSearchMasterRsp);
                    break;
                case  569:
                    IMBuddy.IMThirdDegreeRsp imThirdDegreeRsp=IMBuddy.IMThirdDegreeRsp.parseFrom(buffer);
                    ContactFragment.instance().getThirdDegreeRsp(imThirdDegreeRsp);
                    break;
                case  577:
                    IMBuddy.IMResourceInfoRsp imSearchRsp=IMBuddy.IMResourceInfoRsp.parseFrom(buffer);
                    FindUserDegreeActivity.instance().getFindUserInfo(imSearchRsp);
                    break;
                case  581:
                    IMBuddy.IMReportBadUserRsp imReportBadUserRsp=IMBuddy.IMReportBadUserRsp.parseFrom(buffer);
                    ReportUserActivity.instance().getReportBadUserRsp(imReportBadUserRsp);
                    break;
                case  583:
                    IMBuddy.IMActivityApplyRsp imActivityApplyRsp=IMBuddy.IMActivityApplyRsp.parseFrom(buffer);
                    // Party, education-organisation and teacher application replies (583, 585,
                    // 593) each go back to their own submit screen.
                    SubmitNewPartyActivity.instance().getSubmitActivityRsp(imActivityApplyRsp);
                    break;
                case  585:
                    IMBuddy.IMEduOrgApplyRsp imEduApplyRsp=IMBuddy.IMEduOrgApplyRsp.parseFrom(buffer);
                    SubmitNewEduActivity.instance().getSubmitEduRsp(imEduApplyRsp);
                    break;
                case  593:
                    IMBuddy.IMTeacherApplyRsp imTeacherApplyRsp=IMBuddy.IMTeacherApplyRsp.parseFrom(buffer);
                    SubmitNewTeacherActivity.instance().getSubmitTeacherRsp(imTeacherApplyRsp);
                    break;
                case  595:
                    IMBuddy.IMGetCashWayRsp imGetCashRsp=IMBuddy.IMGetCashWayRsp.parseFrom(buffer);
                    GetMoneyContactActivity.instance().getGetMoneyRsp(imGetCashRsp);
                    break;
                case  597:
                    IMBuddy.IMSeePhoneRsp seePhoneRsp=IMBuddy.IMSeePhoneRsp.parseFrom(buffer);
                    // UserInfoFragment also receives follow id 2306 from followPacketDispatcher,
                    // so this one fragment is fed by two modules.
                    UserInfoFragment.instance().onGetPhoneInfo(seePhoneRsp);
                    break;

                default:
                // Unknown buddy ids are dropped without consuming the buffer or logging.
                return;
                    }
        }catch (IOException e){
            // A parse failure in any buddy case is reduced to this single log line, so the
            // receiving screen never learns that its reply was lost.
            logger.e("buddyPacketDispatcher# error,cid:%d",commandId);
        }
    }



    /**msg模块的数据包转发*/
    public static void msgPacketDispatcher(int commandId,CodedInputStream buffer){
        try{
            // Message-module ids go to two managers: data and history replies go to
            // IMMessageManager, and unread and read-state replies go to IMUnreadMsgManager.
            switch (commandId){
                case 769:
                    IMMessage.IMMsgData imMsgData=IMMessage.IMMsgData.parseFrom(buffer);
                    // Id 769 carries one incoming chat message, while 778 (history list) and 782
                    // (messages by id) reach the same manager through separate callbacks.
                    IMMessageManager.instance().onRecvMessage(imMsgData);
                    break;
                case 776:
                    IMMessage.IMUnreadMsgCntRsp unreadMsgCntRsp=IMMessage.IMUnreadMsgCntRsp.parseFrom(buffer);
                    // The unread-count reply (776) and the read notification (772) both update
                    // IMUnreadMsgManager, one with counts per contact and the other with read
                    // marks.
                    IMUnreadMsgManager.instance().onRepUnreadMsgContactList(unreadMsgCntRsp);
                    break;
                case 778:
                    IMMessage.IMGetMsgListRsp rsp=IMMessage.IMGetMsgListRsp.parseFrom(buffer);
                    IMMessageManager.instance().onReqHistoryMsg(rsp);
                    break;
                case 782:
                    IMMessage.IMGetMsgByIdRsp getMsgByIdRsp=IMMessage.IMGetMsgByIdRsp.parseFrom(buffer);
                    IMMessageManager.instance().onReqMsgById(getMsgByIdRsp);
                    break;

                case 772:
                    IMMessage.IMMsgDataReadNotify readNotify=IMMessage.IMMsgDataReadNotify.parseFrom(buffer);
                    IMUnreadMsgManager.instance().onNotifyRead(readNotify);
                    break;
                default:
                    return;
            }
        }catch (IOException e){

            // As in the other methods, the stream's position after a failed parse is not reset
            // here.
            logger.e("msgPacketDispatcher# error,cid:%d",commandId);
        }
    }

    /**group模块的数据包转发*/
    public static void groupPacketDispatcher(int commandId,CodedInputStream buffer){
        try{
            // Group ids cover the joined-group list (1026), group details (1028) and member-change
            // pushes (1035), all handled by IMGroupManager.
            switch (commandId){

                case 1026:
                    IMGroup.IMNormalGroupListRsp normalGroupListRsp=IMGroup.IMNormalGroupListRsp.parseFrom(buffer);
                    IMGroupManager.instance().onRepNormalGroupList(normalGroupListRsp);
                    break;
                case 1028:
                    IMGroup.IMGroupInfoListRsp groupInfoListRsp=IMGroup.IMGroupInfoListRsp.parseFrom(buffer);
                    IMGroupManager.instance().onRepGroupDetailInfo(groupInfoListRsp);
                    break;
                case 1035:
                    IMGroup.IMGroupChangeMemberNotify notify=IMGroup.IMGroupChangeMemberNotify.parseFrom(buffer);
                    // Id 1035 goes to receiveGroupChangeMemberNotify rather than an onRep
                    // callback, unlike the other two group cases.
                    IMGroupManager.instance().receiveGroupChangeMemberNotify(notify);
                    break;
                default:
                    return;
            }
        }catch (IOException e){
            // Logged in the same format as the other modules, so the method name in the message
            // identifies which dispatcher failed.
            logger.e("groupPacketDispatcher# error,cid:%d",commandId);
        }
    }

    /**follow模块的数据包转发*/
    public static void followPacketDispatcher(int commandId,CodedInputStream buffer){
        try{
            // The follow module mixes dispatch styles: 2308, 2310, 2312 and 2316 call static
            // methods on their screen classes, while 2306 goes through
            // UserInfoFragment.instance().
            switch (commandId){

                case 2308:
                    IMFollow.IMShareArticleRsp shareArticleRsp=IMFollow.IMShareArticleRsp.parseFrom(buffer);
                    System.out.println("触发发表动态的返回结果。。。");
                    // Being a static call, this needs no live screen instance to receive the share
                    // reply.
                    PublishTxtPageActivity.shareArticleRspAll(shareArticleRsp);
                    break;
                case 2310:
                    IMFollow.IMBrowseArticleRsp articleRsp=IMFollow.IMBrowseArticleRsp.parseFrom(buffer);
                    System.out.println("触发好友动态的返回结果。。。");

                    // The browse reply is handed to PublishFragment's static articleRspAll, so the
                    // fragment's static side must handle it.
                    PublishFragment.articleRspAll(articleRsp);
                    break;
                //addfollow
                case 2306:
                    IMFollow.IMFollowingRsp followRsp=IMFollow.IMFollowingRsp.parseFrom(buffer);
                    System.out.println("触发发表动态的返回结果。。。");
                    UserInfoFragment.instance().getFollowingRsp(followRsp);
                    break;
                case 2312:
                    IMFollow.IMCommentRsp commentRsp=IMFollow.IMCommentRsp.parseFrom(buffer);
                    System.out.println("触发评论的返回结果。。。");
                    // Comment replies (2312) go to the content-detail screen, and single-article
                    // replies (2316) go to the part-page screen.
                    EveryBodyPublishContentActivity.getCommentRsp(commentRsp);
                    break;
                case 2316:
                    IMFollow.IMOneArticleRsp oneArticleRsp=IMFollow.IMOneArticleRsp.parseFrom(buffer);
                    System.out.println("触发请求单条动态返回结果。。。");
                    LookPublishPartPageActivity.oneArticleRsp(oneArticleRsp);
                    break;

                default:
                    // Unknown follow ids return without reading the stream or logging.
                    return;
            }
        }catch (IOException e){
            // Only the command id reaches the log; the partly read payload and the cause are
            // dropped.
            logger.e("followPacketDispatcher# error,cid:%d",commandId);
        }
    }


}
