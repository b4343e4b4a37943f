/*
 * Holds integer codes in one top-level group and six nested classes, each its own namespace, so
 * one number can mean different things in different groups: 214 is both a top-level settings value
 * and a CMD value. Every field is a static final compile-time constant, so classes that read them
 * compile the numbers in directly and must be rebuilt after a value changes. Inside Status one
 * value repeats, while the values inside the top-level group, CMD, SubCmd, FileType, AppType and
 * RealTime are each distinct within their own class.
 */
package com.teldatix.guardiancloud.config;

public class Constants {

    /**
     * Kept apart from the settings values, 215 sits one above SETTINGS_CMD_SD (214) and clashes
     * with no settings value.
     */
    public static final int PAY_SUCCESS = 215;  //充值成功通知

    //设置命令
    public static final int SETTINGS_CMD_HR_ALARM = 101;
    /**
     * Settings values fall into bands: 101 to 112, then 201 to 231 together with 299, then 301, so
     * the hundreds digit separates the first band from the rest.
     */
    public static final int SETTINGS_CMD_BP_ALARM = 102;
    public static final int SETTINGS_CMD_BS_ALARM = 103;
    public static final int SETTINGS_CMD_DAILY_ALARM = 104;
    public static final int SETTINGS_CMD_WEELY_ALARM = 105;
    public static final int SETTINGS_CMD_TE_ALARM = 106;
    /**
     * Within this group 107 to 109 are unassigned, so a new value placed there would not collide
     * with any other settings value.
     */
    public static final int SETTINGS_CMD_BP_LIMIT = 110;
    public static final int SETTINGS_CMD_BS_LIMIT = 111;
    public static final int SETTINGS_CMD_TE_LIMIT = 112;
    public static final int SETTINGS_CMD_HR_TIMER = 201;
    public static final int SETTINGS_CMD_PE_TIMER = 202;
    public static final int SETTINGS_CMD_POS_TIMER = 203;
    public static final int SETTINGS_CMD_SL_TIMER = 204;
    public static final int SETTINGS_CMD_SED_TIMER = 205;
    /**
     * Shares 214 with CMD.kAppTickOutReq; the two do not clash because they live in different
     * classes, but code that holds both kinds of value in one int needs a separate tag to tell
     * them apart.
     */
    public static final int SETTINGS_CMD_SD = 214;
    public static final int SETTINGS_CMD_HR_LIMIT = 221;
    public static final int SETTINGS_CMD_PE_GOAL = 231;
    /**
     * 299 stays in the 2xx band, just below the fence value 301.
     */
    public static final int SETTINGS_CMD_SOS = 299;
    public static final int SETTINGS_CMD_FENCE_SET = 301;


    /**
     * Result codes in three ranges: small codes from 0 to 52, a few three-digit codes (91, 100,
     * 101, 201), and six-digit codes from 100001 up whose hundreds digit groups them, for example
     * 100101 and 100102 for uploads.
     */
    public static final class Status{
        /**
         * Success is 100 on the PHP path but 0 on the server path (SERVER_HANDLE_SUCCESS), so a
         * success test has to compare against the constant for the path the reply came from;
         * testing for 0 alone would count a PHP success as a failure.
         */
        public static final int PHP_CODE_SUCCESS = 100;   //php返回码成功
        //error
        public static final int SERVER_HANDLE_SUCCESS = 0;  //server 处理回包成功
        public static final int SERVER_DECODE_MSGERROR = 1;  //server 处理msg解析出错
        public static final int SERVER_SYSTEM_ERROR = 2; //server 处理memcache 出错等系统错误
        public static final int SERVER_HANDLE_MSG_FAIL = 3; //server 处理请求业务逻辑错误
        public static final int DEVICE_NOT_REGISTED = 4; //设备未绑定用户错误
        public static final int DEVICE_MSG_NOT_SUPPORTED = 5; //设备msg 不识别错误
        public static final int DEVICE_SDK_NOT_AUTHORIZE = 6; //设备SDK 没有授权错误
        public static final int DEVICE_TOKEN_AUTH_FAIL = 7; //设备token 令牌错误
        public static final int DEVICE_DEFICT = 8; //设备异常错误
        public static final int DEVICE_SEND_VOICE_TO_NO_FRIEND = 9; //给设备发送语音，发给了非好友
        /**
         * Two timeout codes exist, 10 here for a device request and 30 in REQUEST_TIME_OUT, so
         * code that reacts to any timeout has to test both values.
         */
        public static final int DEVICE_TIMER_OUT = 10; //设备请求超时错误
        public static final int SEND_MSG_TO_DEVICE_ERROR = 11; //msg 发给设备错误
        /**
         * Offline is likewise split: 12 for a device and 31 (USER_NOT_ONLINE) for a user.
         */
        public static final int DEVICE_NOT_ONLINE = 12; //设备离线错误
        public static final int SERVER_OPEN_FILE_ERROR = 13; //打开文件错误
        public static final int SERVER_DB_NO_LBS_DATA = 14; //数据库查不到LBS 数据错误
        public static final int USER_NOT_EXISTED = 15; //用户不存在错误
        public static final int USER_IS_REGISTERED = 16; //用户已注册错误
        public static final int USER_PSW_WRONG = 17; //用户密码错误错误
        public static final int USER_TOKEN_KEY_WRONG = 18; //用户token错误
        public static final int MSG_NOT_SUPPORTED = 19; //请求msg 不识别错误
        public static final int PRE_VERIFY_CODE_IS_VALID = 20; //验证码发送不能太快, 上一次的验证码还是有效的
        public static final int VERIFY_CODE_IS_INVALID = 21; //验证码失效了
        public static final int VERIFY_CODE_IS_WRONG = 23; //验证码过期或不正确
        public static final int NO_RECV_TOUCH_REQ = 24; //没有收到 devtouchreq
        public static final int SEND_MSG_TO_APP_ERROR = 25; //发送给APP 消息错误
        /**
         * From here the numbering jumps to 40 and then runs downward to 30; only the value counts,
         * not where a constant stands in this list.
         */
        public static final int USER_HAS_BOND_THIS_DEVICE = 40;  //用户已经绑定了设备
        public static final int VOICE_MSG_TOO_LARGER = 41;  //语音消息过大
        public static final int ICON_TOO_LARGER = 35;  //头像过大
        public static final int NO_NEW_VERSION = 32;  //没有新版本
        public static final int USER_NOT_ONLINE = 31;  //用户离线
        public static final int REQUEST_TIME_OUT = 30;  //请求超时
        public static final int DATA_AUTHRIZATION_ERROR = 50;  //职工信息认证
        public static final int ARGUMENT_ERROR = 51;  //参数错误
        public static final int ORDER_SAME_TIME_ERROR = 52;  //订单时间冲突
        /**
         * Although listed among the error codes, 201 is described as success together with an
         * unbinding, so a check that treats every nonzero value as failure would misread it.
         */
        public static final int kDevCancleBound = 201;  //操作成功同时提示已解除绑定
        public static final int kAppAlreadyBound = 91;  //app端已绑定设备
        /**
         * Equals SERVER_DECODE_MSGERROR (both 1), so a switch over Status values cannot use both
         * as case labels, and a received 1 cannot be told apart by value alone.
         */
        public static final int c2c = 1;  //APP端直接聊天

        /**
         * Six-digit codes begin here; 100101 and 100102 form the 1001xx upload group.
         */
        public static final int FILE_SIZE_TOO_BIG = 100101;  //上传文件过大
        public static final int UPLOAD_FILE_FORMAT_ERROR = 100102;  //上传文件格式不对

        /**
         * Shares the 1002xx group with the identity-card codes 100201 and 100202 declared further
         * down.
         */
        public static final int IDCARD_HAS_OPEN_WALLET = 100210;  //该身份证已经开通过钱包


        /**
         * Just one above PHP_CODE_SUCCESS (100) and far from the six-digit codes, so it must be
         * compared exactly rather than by range.
         */
        public static final int ORDER_EXPIRED = 101;  //订单已过期

        /**
         * 100701 stands alone in a 1007xx group, as 100402 below does in 1004xx.
         */
        public static final int GET_SMMCODE_FREQUENTLY = 100701;  //发送验证码太频繁

        public static final int WATC_NOT_PAYMENT = 100402;  //没有缴费不能手表互联

        public static final int IDCARD_IDENTIFICATION_FAILED = 100201;  //身份证识别出错误，批量非法
        public static final int UPLOAD_CARDID_ERROR = 100202;  //上传身份证错误




        /**
         * Lowest six-digit code and distinct from SERVER_SYSTEM_ERROR (2), so code that handles
         * system failures from both paths has to check both values.
         */
        public static final int SYSTEM_ERROR = 100001;  //系统错误
    }

    /**
     * Sub-command values run from 1 to 35 without gaps, then 40 to 55, then 60, all distinct;
     * above 35 the listing order is not numeric, for example 48 comes before 50 and 53 after 55.
     */
    public static final class SubCmd{
        public static final int kServerBpAlarm = 1;
        public static final int kServerBsAlarm = 2;
        public static final int kServerHrAlarm = 3;
        public static final int kServerPostOut = 4;
        public static final int kServerSOS = 5;
        public static final int kServerBind = 6;
        public static final int kServerPostGet = 7;
        public static final int kServerHrGet = 8;
        public static final int kServerRemindAdd = 9;
        public static final int kServerLowBattery = 10;
        public static final int kServerRemindDelALl = 11;
        public static final int kServerSedentarySetUp = 12;
        public static final int kServerSpeedSetUp = 13;
        public static final int kServerSOSSetUp = 14;
        public static final int kServerSOSContent = 15;
        public static final int kServerSCTimingSetUp = 16;
        public static final int kServerSLTimingSetUp = 17;
        public static final int kServerLoTimingSetUp = 18;
        public static final int kServerHrTimingSetUp = 19;
        public static final int kServerRemindDel = 20;
        public static final int kServerSetUpMD = 21; //修改医学数据
        public static final int kServerAudioNew = 22; //新语音
        public static final int kServerLeaveMsg = 23; //新语音留言

        public static final int kServerInfoMD = 24; //查看医学数据

        public static final int kServerLoginOther = 25; //其它设备登录

        public static final int kServerBsRemark = 26; //血糖备注

        public static final int kServerOrder = 27; //预约

        public static final int kServerOrderConfirm = 28; //预约确认

        public static final int kServerOrderCancel = 29; //预约取消

        public static final int kServerLinkManAdd = 30; //快捷联系人设置
        public static final int kServerLinkManDel = 31; //快捷联系人删除
        public static final int kServerLinkManDelAll = 32; //快捷联系人删除所有
        public static final int kServerAlterMsg = 33; //修改消息为已读
        public static final int kServerHealthReport = 34;  //健康报告
        public static final int kServerOrderExpiration = 35;  //预约过期

        public static final int kServerGuardianBeanInc = 48;  //我的关爱币增加

        public static final int kServerGluIntervene = 50;  //血糖干预
        public static final int kServerBPIntervene = 51;  //血压干预
        public static final int kServerHRIntervene = 52;  //心率干预

        public static final int kServerSOSIntervene = 54;  //求救干预
        public static final int kServerTempAlarm = 55;  //温度预警

        /**
         * Declared after 55 but valued 53, it fills the slot between kServerHRIntervene (52) and
         * kServerSOSIntervene (54), completing the run from 50 to 55.
         */
        public static final int kServerFenceIntervene = 53;  //电子围栏

        public static final int kServerSystemNotice = 40;  //系统通知
        public static final int kDeviceMsgNew = 41;  //有新的设备消息
        public static final int kServerOperFriend = 42;  //设置 or 删除设备好友
                                                        //type 0设置好友 1删除好友
        public static final int kServerOssSet = 43;  //设置 OSS 地址

        public static final int kServerSetMonitor = 44;  //设置监护电话


        public static final int kServerAppBindDev = 45;  //APP 绑定设备
        public static final int kServerAdminUnBondOtherUser = 46;  //管理员解除绑定其他用户
        public static final int kServerManagerNotice = 47;  //管理员发送通知消息

        public static final int kServerNewJournal = 49;  //新的日志

        public static final int kServerOther = 60;  //交互消息

     }


    /**
     * Two type selectors, 1 and 2; the same numbers appear in SubCmd and FileType but mean nothing
     * there for this class.
     */
    public static final class RealTime
    {
        public static final int TYPE_LOCATE = 1;
        public static final int TYPE_HR = 2;
    }


    /**
     * Request command numbers, no two of them equal, so any set of them can serve together as case
     * labels; they spread over 9 to 90, 101 to 152, 170 to 172, 198 to 214, 300 to 310 and 501 to
     * 521, plus 12345.
     */
    public static final class CMD{
        /**
         * 12345 lies far above every other command value, so a range test over the regular command
         * bands does not match it.
         */
        public static final int mall = 12345;
        public static final int kAppCheckVerifyCodeReq = 9;
        public static final int kAppGetVerifyCodeReq = 10;  //获取验证码
        public static final int kAppRegisterReq = 11;
        public static final int kAppLoginReq = 12;
        public static final int kAppLogoutReq = 13;
        public static final int kAppChangePswReq = 14;
        public static final int kAppResetPswReq = 15;
        public static final int kAppTouchReq = 20;
        public static final int kAppHeartBeatReq = 21;  //心跳
        public static final int kAppGetSysInfoReq = 23;
        /**
         * Listed among the low values but numbered 141, between kAppGetLastWarnInfoReq (140) and
         * kAppGetFenceListReq (142).
         */
        public static final int kAppGetOrderConflictReq = 141;
        public static final int kAppCheckVerReq = 22;
        public static final int kAppSendMegToDevReq = 199;  //发送消息到设备
        public static final int kAppGetDeviceMsgReq = 198;  //获取设备消息
        public static final int kAppGetDeviceMsgByIDReq = 204;  //获取设备消息通过ID
        public static final int kAppGetMarkedByObjectIDReq = 126;  //获取Marked的通过ID
        public static final int kAppGetBondDeviceReq = 36;  //获取绑定设备
        public static final int kAppBondDeviceReq = 26;  //绑定设备
        public static final int kAppReportDeviceTokenReq = 133;  //上报设备token
        public static final int kAppDebondDeviceReq = 27;  //解除绑定设备
        public static final int kAppBondAALDeviceReq = 87;  //绑定AAL设备
        public static final int kAppGetAALDeviceTypeReq = 88;  //获取AAL设备类型
        public static final int kAppGetAALDevicePhoneReq = 89;  //获取AAL电话
        public static final int kAppGetAALDeviceInfoReq = 90;  //获取AAL信息
        public static final int kAppEnvoyOrderReq = 76;
        public static final int kAppEnvoyOrderCancelReq = 40;
        public static final int kAppAdminUnBondOtherUserReq = 39;  //管理员解除绑定其他用户
        public static final int kHandleTransferAdmin = 42;
        public static final int kHandleEnvoyBroadcast = 43;
        public static final int kAppSetHeadFaceReq = 50; //设置头像
        public static final int kAppGetDevUserInfoReq = 51;  //获取指定个人信息
        public static final int kAppSetDevHealthHistoryReq = 52;  //设置个人疾病
        public static final int kAppGetDevHisInfoReq = 53;  //获取个人疾病
        public static final int kAppUpdateDevFamilyReq = 54;  //更新个人家庭信息
        public static final int kAppGetDevFamilyInfoReq = 55;  //获取家庭信息
        public static final int kAppSetDevUserHabitsReq = 56;  //设置习惯
        public static final int kAppGetDevUserHabitsReq = 57;  //获取习惯
        public static final int kAppDelDevUserCaseReq = 58;  //删除档案
        public static final int kAppDelAllDevUserCaseReq = 59;  //删除所有档案
        public static final int kAppGetDevUserCaseReq = 60;  //获取档案
        public static final int kAppDevUserHealthByDayReq = 61;  //健康日数据
        public static final int kAppDevUserHealthByWeekReq = 62;  //健康周数据
        public static final int kAppGetUerInfoReq = 63;  //获取APP 个人信息
        public static final int kAppSetAppPersonInfo = 64;  //设置APP 个人信息
        public static final int kAppGetDevUserHealthDataReq = 65;  //获取健康数据





        /**
         * Distinct from kAppSetAppPersonInfo (64); the names differ only by App, so take care to
         * pick the intended value.
         */
        public static final int kAppSetPersonInfo = 110;  //设置个人信息

        public static final int kAppReportLocReq = 66;  //上报定位
        public static final int kAppGetLocReq = 107;
        public static final int kAppGetHrReq = 108;
        public static final int kAppGetAllRemindReq = 67;  //获取所有记事
        public static final int kAppGetDevConfigReq = 68;  //获取Dev配置
        public static final int kAppGetAdminNoticeReq = 69;  //获取管理消息

        public static final int kAppAdminNoticeAnswerReq = 70;  //管理消息应答

        public static final int kAppGetAppIDListReq = 71;  //获取AppID 列表

        public static final int kAppAppIDReportReq = 72;  //上报AppID
        public static final int kAppGetNearEnvoyReq = 73;  //获取附近的服务人员

        public static final int AppGetDevEnvoyInServiceListReq = 74;  //获取正在服务的用户列表-用户结束订单使用

        public static final int kAppGetEnvoyInfoReq = 75;  //获取服务人员信息

        public static final int kAppGetEnvoyTestQuestionsReq = 77;  //获取考试
        public static final int kAppEnvoyTestAuestionsResRq = 78;  //上报考试成绩
        public static final int kAppGetUserEnvoyInfoReq = 79;  //获取服务人员信息
        public static final int kAppGetEnovyJournalListReq = 80;  //获取jounal列表
        public static final int kAppJournalCommentReq = 81;  //日志评论
        public static final int kAppDelJournalCommentReq = 82;  //删除日志评论

        public static final int kAppGetJournalCommentListReq = 83;  //评论列表

        public static final int kAppGetJournalDetailListReq = 84;  //日志详细列表


        public static final int kAppGetAlarmProcessListReq = 85;  //获取警报详细列表



        public static final int kAppGetAlarmDetailReq = 86;  //获取警报详细

        public static final int kAppAddRemindReq = 111;  //增加记事
        public static final int kAppDelRemindReq = 112;  //删除记事
        public static final int kAppDelAllRemindReq = 113;  //删除所有记事

        public static final int kAppGetAllContactReq = 152;  //获取所有联系人


        /**
         * Values 49 down to 46 are listed in falling order and fill the space after
         * kHandleEnvoyBroadcast (43) up to kAppSetHeadFaceReq (50), leaving 44 and 45 unused in
         * this class.
         */
        public static final int kAppAddDevUserCaseReq = 49;  //增加病案
        public static final int kAppAddGetEnvoyLocReq = 48;


        public static final int kAppAddChangeGluRemark = 47;  //添加血糖指数

        public static final int kAppApplyForEnvoy = 46;  //用户申请成为服务人员

        public static final int kAppEnvoyConfirmOrder = 41;  //服务人员确认订单
        public static final int kAppGetEnvoyServiceList = 135;  //服务人员获取订单
        public static final int kAppGetEnvoyOrderListByStatusReq = 136;  //获取服务人员订单根据状态
        public static final int kAppGetEnvoyOrderListByDevIDReq = 137;  //获取服务人员订单根据设备ID

        public static final int kAppMarkScoreReq = 123;  //APP 评分

        public static final int kAppMarkEnvoyOrderReq = 120;  //APP 评分

        public static final int kAppMarkListReq = 124;  //APP 评分列表

        public static final int kAppBindWXAccountReq = 521;  //绑定微信账号

        public static final int kAppGetCommunityEnvoyReq = 303;  //获取社区人员列表

        public static final int kAppGetWatchEnvoyInfoReq = 101;  //获取手表服务人员


        public static final int kAppAddContactReq = 102;  //增加联系人
        public static final int kAppDelContactReq = 103;  //删除联系人
        public static final int kAppDelAllContactReq = 104;  //删除所有联系人


        public static final int kAppBindAlipayAccountReq = 502;  //绑定支付宝账号


        public static final int kAppTickOutReq = 214;  //踢用户下线



        /**
         * 0x12C is 1×256 + 2×16 + 12 = 300 in decimal and the next value 0x12D is 301; they share
         * the 300 block with kAppGetCommunityEnvoyReq (303) and kAppRemoveAccount (310).
         */
        public static final int kAppDevQRReq = 0x12C;  //获取设备二维码URL


        public static final int kAppGetPushNoticeReq = 0x12D;  //关爱币开关推荐通知


        public static final int kAppMarkJournalReq = 122;  //APP 评价日志
        public static final int kAppMarkInterveneReq = 121;  //APP 评价干预


        public static final int kAppRemoveAccount = 310;  //注销账号


        public static final int kAppPushSetReq = 105;  //推送设置
        public static final int kAppSettingReq = 109;  //手表盒子设置



        /**
         * With kOssSetServerIP (170) and kAppPushMsgReq (172) this forms the block from 170 to
         * 172.
         */
        public static final int kAppHandleBondAdminResp = 171;

        public static final int kOssSetServerIP = 170;

        public static final int kAppPushMsgReq = 172;

        /**
         * 213, 212 and 211 are listed in falling order; kAppTickOutReq holds 214, the top of the
         * run that starts at 198.
         */
        public static final int kDeviceGuardianBeanReq = 213;  //用户点亮关爱社区

        public static final int kWatchPushMsgForMgnt = 212; //儿童手表像管理发送消息

        public static final int kAppPushMsgForMgnt = 211; //app像管理发送消息


        public static final int kAppGetLastWarnInfoReq = 140;  //app 警报信息最后一条



        public static final int kAppGetWarnListByTimeAreaReq = 139;  //app 按时间段获取警报列表

        public static final int kAppGetWeekReportListByDevIDReq = 138; //app 查看根据DevID 获取周报告


        /**
         * The setter takes 144 and the matching getter 143, one below it.
         */
        public static final int kAppSetVoiceLastTimeReq = 144; //app 设置不归属managr 的录音最大小时
        public static final int kAppGetVoiceLastTimeReq = 143; //app 获取不归属managr 的录音最大小时



        public static final int kAppGetUserPortocolReq = 145;

        public static final int kAppGetIntegralDetail = 146; //app 获取关爱币明细
        public static final int kAppGetIntegralListByDay = 147; //app 获取每日关爱币列表

        public static final int kAppGetAsset = 148;


        public static final int kAppUpdateDevUserCaseReq = 151; //app 修改设备用户信息
        public static final int kAppGetDevUserInfoByDevID = 150; //app 获取设备用户信息 by dev id

        public static final int kAppGetFenceListReq = 142;  //app 获取电子围栏


        /**
         * 200 to 203 are the group-message commands (send, get, get by ID, members), right after
         * 198 and 199 for device messages, with 204 fetching a device message by ID.
         */
        public static final int kAppSendFamilyMsgReq = 200;  //app 发送群消息

        public static final int kAppGetFamilyMsgReq = 201;  //app 获取群消息

        public static final int kAppGetFamilyMsgByIDReq = 202;  //app 获取群消息通过ID

        public static final int kAppGetFamilyMemberReq = 203;  //app 获取群成员

        public static final int kAppSetSpeedDailReq = 129;  //app 设置速拨电话


        public static final int kAppGetEnvoyLevelReq = 128;  //获取服务人员等级
        public static final int kAppGetNuewSaerverRecodeReq = 127;  //类比服务订单获取最新的信息


        public static final int kAppGetAlipayAuthInfoReq = 501;  //获取支付宝授权信息


        public static final int kAppSetBadgeValue = 132; //设置设备app icon badge value


        public static final int kAppSetDevMemo = 131; //设置手表备忘录
        /**
         * Distinct from kAppGetBondDeviceReq (36); both values stay defined as separate commands.
         */
        public static final int kAppGetBondDeviceListReq = 130; //获取绑定设备由原来的一个升级为一个列表
        public static final int kAppGetEnvoyStatusReq = 134; //获取服务人员状态

        public static final int kAppGetEnvoyMarkedListReq = 125;  //APP 获取人员评价列表(人员首页-人员评价)



        public static final int kAppAddDeviceFriendReq = 207;  //APP 增加设备交友
        public static final int kAppEnvoyInterveneReport = 206;  //人员干预报告
        public static final int kAppEnvoyJournalReport = 205;  //人员日记报告



        /**
         * The request for this setting is 210 here, while the sub-command kServerSetMonitor
         * carries 44 in SubCmd.
         */
        public static final int kAppSetMonitorPhoneReq = 210; //设置监护电话号码



        /**
         * With kAppAddDeviceFriendReq (207) these make add, get and delete at 207, 209 and 208,
         * listed out of numeric order.
         */
        public static final int kAppGetDevFriendListReq = 209;  //APP 获取设备交友
        public static final int kAppDelDeviceFriendReq = 208;  //APP 删除设备交友


    }

    /**
     * Three app kinds, 1 to 3; the same numbers appear in FileType and RealTime but those are
     * separate namespaces.
     */
    public static final class AppType{
        public static final int SHY = 1;
        public static final int DEVICE_WATCH = 2;
        public static final int SHTS = 3;

    }

    /**
     * Nine consecutive kinds from 1 to 9 with no zero entry, so an int left at Java's default 0
     * matches none of them.
     */
    public static final class FileType{
        public static final int MSG_TEXT = 1;
        public static final int MSG_PIC = 2;
        public static final int MSG_AUDIO = 3;
        public static final int MSG_URL = 4;
        public static final int MSG_OTHER = 5;
        public static final int HEAD_PIC = 6;

        public static final int JOURNAL_PIC = 7;

        public static final int MEDICAL_RECORD = 8;

        public static final int ALERT_PIC = 9;


    }

}
