/*
 * Keeps app-wide mutable state and every server endpoint string as public static fields of one
 * class, so any screen can read or change the same values without passing them around. The
 * endpoint strings are built by concatenation only once, when the class is initialized. Each one
 * starts either from URL_GBase or from URL_Base, which is URL_GBase plus "/api". Many endpoints
 * end in a bare parameter name and "=", so the caller must append the value and any further
 * "&"-joined parameters.
 */
package com.almelix.url;

import android.graphics.Bitmap;

import com.almelix.bean.User;

/**
 * The class has no constructor logic and every member is static, so it is used only through its
 * fields. None of them is final, so an assignment anywhere in the app changes the value for every
 * later reader.
 */
public class AllStaticMessage {
	/**
	 * Created during class initialization, so it is non-null until some caller assigns null or a
	 * different User.
	 */
	public static User mUser=new User();
	/**
	 * These boolean flags all start false. Whatever sets them to true must also reset them,
	 * because nothing in this class clears them.
	 */
	public static boolean loginFlag=false;
	public static boolean personRefresh=false;
	public static boolean touxiang=false;
	public static boolean tiaozhuanmianfeizixun=false;
	public static boolean isfirstrun=false;
	/**
	 * Starts at 1 rather than the int default of 0, so readers that test for 1 see it as set
	 * before any assignment.
	 */
	public static  int fanhuigerenzhongxin=1;
	public static  int dingdantiaozhuan=1;
	public static String RongYuKey="YOUR_RONGCLOUD_APP_KEY";
	public static String KeFu_seviceId="";
	public static String token="";
	public static boolean registerFlag=false;
	public static String username="";
	public static String userpsd="";
	public static String userId="";
	public static String userUid="";
	public static String APP_ID="YOUR_WECHAT_APP_ID"; 
	public static String APP_MCH="YOUR_WECHAT_MCH_ID";
	public static String OpenId="";
	public static String locCity="";
	/**
	 * pid and def start at 1. ProvinceId starts at 9.
	 */
	public static int pid=1;
	public static int def=1;
	public static int ProvinceId=9;
	/**
	 * No initializer, so both the path string and the cached Bitmap are null until assigned. Code
	 * that reads them must handle null.
	 */
	public static String mtouxianglujing;
	public static Bitmap mBit_touxiang;
	/**
	 * Fields with no initializer start at the language defaults: 0 for the ints and 0.0 for the
	 * doubles.
	 */
	public static int quedingId;
	public static int shangpin_id=1;
	public static String categry_code="";
	public static int position=0;
	public static int add_list_id;
	public static String order_number="";
	public static boolean Back_to_shouye=false;
	public static boolean back_list_refresh=false;
	public static boolean Back_to_myself=false;
	public static String add_address="";
	public static int paystatus=1;
	public static int sid;
	/**
	 * A double whose default is written out as 0.0.
	 */
	public static double yunfeistatus=0.0;
	public static int postage;
	public static String ordercode="";
	public static int fenxiangpinglin;
	public static int statuss;
	public static int jishu;
	public static double order_money;
	/**
	 * Starts at 0, like the other uninitialized ints.
	 */
	public static int car_number;
	//服务器上的根目录:取自系统属性URL_GBase,未设置时为下面的默认地址
	public static String URL_GBase=System.getProperty("URL_GBase", "https://www.health-portal.example");
    /**
     * Static initializers run in textual order, so URL_GBase is already set here. If URL_GBase is
     * X, this becomes X + "/api". Reassigning URL_GBase later does not update this field or any
     * URL below, because the strings were already concatenated.
     */
    public static String URL_Base=URL_GBase+"/api";
	//融云token
	public static String URL_getToken=URL_Base+"/User.ashx?model=RongYun&Uid=";
	//银联支付
	public static String URL_yinlian=URL_GBase+"/paywap/app_pay.aspx?OrderID=";
	/**
	 * The query string is complete, so this URL is used as is, with no value appended.
	 */
	public static String URL_provice_city=URL_Base+"/User.ashx?model=T";
	//通过省份获取市医院
	public static String URL_shi_yiyuan=URL_Base+"/User.ashx?model=Hosname&Cityid=";//需要城市的参数
	//获取医院科室
	public static String URL_yiyuan_keshi=URL_Base+"/User.ashx?model=allkeshi&Hid=";//需要医院参数
	//搜索医生
	public static String URL_search=URL_Base+"/User.ashx?model=searchDoctor&cityId=";
	//在线门诊搜索
	public static String URL_Menzhen=URL_Base+"/User.ashx?model=MenZhen&Cityid=";
	//第一图
	public static String URL_FirstPic=URL_Base+"/User.ashx?model=ActivityImg";
	//更新APK
	public static String URL_Modify_Apk=URL_Base+"/User.ashx?model=gengxin&type=1";
	//登录注册
	public static String URL_register=URL_Base+"/User.ashx?model=register&name=";
	/**
	 * Ends with "tel=", so the phone number is appended directly after the equals sign.
	 */
	public static String URL_get_code=URL_Base+"/User.ashx?model=gettel&tel=";
	/**
	 * Login by name: the name value goes right after "name=". Any further fields must be added
	 * with "&".
	 */
	public static String URL_login=URL_Base+"/User.ashx?model=login&name=";
	/**
	 * Has no open parameter. Any login details must be added as extra "&" parameters or sent some
	 * other way.
	 */
	public static String URL_other_login=URL_Base+"/User.ashx?model=QQLogin";
	/**
	 * Ends with "id=", so the user id comes first and any changed fields follow as "&" parameters.
	 */
	public static String URL_user_update=URL_Base+"/User.ashx?model=adduser&id=";
	
	//首页推荐医生
	public static String URL_Shouye_tuijian=URL_Base+"/User.ashx?model=RecDoctor";
	//在线咨询
	//免费
	public static String URL_online_free=URL_Base+"/User.ashx?model=addconsult";
	//专家位人员列表
	public static String URL_online_fufei_moren=URL_Base+"/User.ashx?model=CeShiDoctor&Page=";
	/**
	 * Uses the same model as URL_online_fufei_shi but has no Cityid parameter.
	 */
	public static String URL_online_moren=URL_Base+"/User.ashx?model=CtiyDoctor";
	/**
	 * Extends the CtiyDoctor query with a trailing Cityid= for the city id.
	 */
	public static String URL_online_fufei_shi=URL_Base+"/User.ashx?model=CtiyDoctor&Cityid=";///需要城市ID
	/**
	 * The hospital id is appended after HosID=.
	 */
	public static String URL_online_fufei_yiyuan=URL_Base+"/User.ashx?model=HosDoctor&HosID=";///需要医院参数
	/**
	 * Starts with HosID=. Any department id has to follow as another "&" parameter.
	 */
	public static String URL_online_fufei_keshi=URL_Base+"/User.ashx?model=KeShiDoctor&HosID=";
	//门诊预约	
	
	public static String URL_menzhen_moren=URL_Base+"/User.ashx?model=MenZhen&Page=";
	/**
	 * Builds exactly the same string as URL_Menzhen, so both names reach the same endpoint.
	 */
	public static String URL_menzhen_dizhi=URL_Base+"/User.ashx?model=MenZhen&Cityid=";///需要城市ID
	/**
	 * The clinic id is appended after MenId=.
	 */
	public static String URL_menzhen_keshi=URL_Base+"/User.ashx?model=SelMenZhenDoc&MenId=";//需要门诊ID
	/**
	 * Starts with CityID=, a spelling different from the Cityid used by the other clinic URLs.
	 */
	public static String URL_menzhen_search_menzhen=URL_Base+"/User.ashx?model=MenZhenName&CityID=";

	//找医院
	public static String URL_province=URL_Base+"/User.ashx?model=Proname";
	//省市医院
	public static String URL_guojiaji_laozy=URL_Base+"/Doctor.ashx?model=selhospital&Page=";
	//专家详情介绍
	public static String URL_guoji_doctor_detail=URL_Base+"/Doctor.ashx?model=Xiangdoctor&id=";
	/**
	 * Same Doctor.ashx handler and id= form as the detail URL above, but with the Tudi model.
	 */
	public static String URL_guoji_doctor_tudi=URL_Base+"/Doctor.ashx?model=Tudi&id=";
	
	//医生详情
	public static String URL_doctor_detail=URL_Base+"/User.ashx?model=SeeDoctor&Uid=";
	
	//医生动态doctorID
	public static String URL_dotor_dongtai=URL_Base+"/User.ashx?model=seldy&DoctorId=";
	
	//点击咨询时后的页面
	public static String URL_doctor_zixunjieshao=URL_Base+"/User.ashx?model=DocZixun&DoctorID=";
	
	//咨询
	/*
	 * 图文
	 */
	public static String URL_fufei_tuwen=URL_Base+"/User.ashx?model=addFconsult&age=";
	//电话
	public static String URL_phone_zixun=URL_Base+"/User.ashx?model=addFconsult&type=2&name=";
	//私人医生
	public static String URL_private_doctor=URL_Base+"/User.ashx?model=PriDoctor&DoctorID=";
	//私人医生价格
	public static String URL_private_doctor_price=URL_Base+"/User.ashx?model=PriMoney&DoctorID=";
	
	//购买专家位
	public static String URL_Buy_doctor=URL_Base+"/User.ashx?model=PayPicDoc&DoctorId=";
	//门诊预约
	public static String URL_menzhen_yuyue=URL_Base+"/User.ashx?model=addFconsult&type=4&content=";
	//选择门诊时间
	public static String URL_select_menzhen_time=URL_Base+"/Doctor.ashx?model=OutTime&Time=";
	//是否关注
	public static String URL_Isguanzhu=URL_Base+"/User.ashx?model=Isattention&Uid=";
	//个人中心
	public static String URL_person_count=URL_Base+"/User.ashx?model=Count&Uid=";
	/**
	 * The uid is appended after Uid=.
	 */
	public static String URL_person_bingli=URL_Base+"/User.ashx?model=selcaseh&Uid=";
	//添加病例
	public static String URL_add_bingli=URL_Base+"/User.ashx?model=addcasehb";
	//病历详情
	public static String URL_Bingli_detail=URL_Base+"/User.ashx?model=onecasehistory&id=";
	
	//快速咨询
	public static String URL_Pay_Consult=URL_Base+"/Payconsult.ashx?model=PayCon";
	/**
	 * This URL and the next one go to the Payconsult.ashx handler rather than User.ashx. Neither
	 * has an open parameter.
	 */
	public static String URL_Pay_Consult_Keshi=URL_Base+"/Payconsult.ashx?model=ProShanChang";
	public static String URL_Pay_Consult_Disease=URL_Base+"/Payconsult.ashx?model=DisShouSuo";
	
	/**
	 * Has no open parameter.
	 */
	public static String URL_Pay_Dkeshi=URL_Base+"/User.ashx?model=Dkeshi";
	/**
	 * Builds the same string as URL_province.
	 */
	public static String URL_Pay_Proname=URL_Base+"/User.ashx?model=Proname";
	//个人资讯记录
	public static String URL_person_zixunjilu=URL_Base+"/User.ashx?model=recordList&Uid=";
	//资讯详情
	public static String URL_zixun_detail=URL_Base+"/Doctor.ashx?model=oneconsult&id=";
	/**
	 * Same oneconsult model and id= as URL_zixun_detail, but on User.ashx instead of Doctor.ashx.
	 */
	public static String URL_zixun_User=URL_Base+"/User.ashx?model=oneconsult&id=";
	//关注的医生
	public static String URL_person_guanzhu=URL_Base+"/User.ashx?model=MyGDoctor&Uid=";
	//修改密码
		public static String URL_Modify_Psd=URL_Base+"/User.ashx?model=updpass&id=";
	//修改头像
		public static String URL_touxiang=URL_Base+"/User.ashx?model=headportrait&id=";
		//意见反馈
		public static String URL_yiajian=URL_Base+"/User.ashx?model=AddQueFeed&content=";
	//养生首页
	public static String URL_yangshen_tuijian=URL_Base+"/User.ashx?model=YaoShanTuiJian";
	//养生分类文章默认页面
	public static String URL_yangsheng_classion=URL_Base+"/User.ashx?model=Seltypename&typeid=";
	//食疗
	public static String URL_Shiliao_text=URL_Base+"/User.ashx?model=SelShiLiao&type=";
	//食疗详情
	public static String URL_Shiliao_detail=URL_Base+"/User.ashx?model=OneShiLiao&type=";
	//搜索
	public static String URL_yangsheng_select=URL_Base+"/User.ashx?model=Ssearch&keyword=";
	//专访
	public static String URL_zhuanfang_list=URL_Base+"/User.ashx?model=ZhuanFang";
	/**
	 * Built on URL_GBase rather than URL_Base, so this page address has no "/api" segment. The id
	 * is appended at the end.
	 */
	public static String URL_zhuanfang_detail=URL_GBase+"/ZhuangFang.aspx?id=";
	//资讯评价
	public static String URL_pingjia=URL_Base+"/User.ashx?model=ZiXunevaluate";
	//获取登录的新信息
	public static String URL_freshuserinfo=URL_Base+"/User.ashx?model=oneuser&Id=";
	//回调地址
	public static String URL_notify="";
	//微信回调
	public static String URL_Wx_pay="";
	//二维码
	public static String URL_Erweima=URL_Base+"/Doctor.ashx?model=ErWeiMa&DoctorID=";
	/**
	 * This URL and the ones down to URL_guanyuwomen are page addresses under URL_GBase, not "/api"
	 * handlers. Each share link takes the item id after "id=".
	 */
	public static String URL_share_yaoshan=URL_GBase+"/brand/CuLife/YaoShan_S.aspx?id=";
	public static String URL_share_shiliao=URL_GBase+"/brand/CuLife/ShiLiao.aspx?id=";
	public static String URL_share_zhenjiu=URL_GBase+"/brand/CuLife/ZhenTui.aspx?id=";
	public static String URL_share_xuezhongyi=URL_GBase+"/brand/CuLife/ZhongYiYangSheng.aspx?id=";
	/**
	 * The only page address in this group with no open parameter.
	 */
	public static String URL_guanyuwomen=URL_GBase+"/brand/GuanYuWoMen.aspx";
	/**
	 * RongYun_s is called with DoctorID on User.ashx. The next field calls the same model with Uid
	 * on Doctor.ashx.
	 */
	public static String URL_UserInfo=URL_Base+"/User.ashx?model=RongYun_s&DoctorID=";
	/**
	 * The uid is appended after Uid=.
	 */
	public static String URL_MyUserInfo=URL_Base+"/Doctor.ashx?model=RongYun_s&Uid=";
	/*
	 * 忘记密码找回
	 */
	
	public static String URL_Forget=URL_Base+"/User.ashx?model=YanZhen&Code=";
	/**
	 * Sends the new password as a query value after Pass=. Other fields follow as "&" parameters.
	 */
	public static String URL_Reset=URL_Base+"/User.ashx?model=YanZhengPassWord&Pass=";
	/**
	 * The user id goes after Id=, and the phone number must be added as a further parameter.
	 */
	public static String URL_SetTel=URL_Base+"/User.ashx?model=BandDingTel&Id=";
	//就医社区
	public static String URL_Addjiuyifengxiang=URL_Base+"/User.ashx?model=addDiscussionOnDoctor";
	/**
	 * Has no open parameter.
	 */
	public static String URL_yishengfenxiang=URL_Base+"/User.ashx?model=listDiscussionOnDoctor";
	/**
	 * A separate conversation.ashx handler. Has no open parameter.
	 */
	public static String URL_liaotianxinxi=URL_Base+"/conversation.ashx?model=get";
	/**
	 * The uid is appended after Uid=.
	 */
	public static String URL_UserShuJu=URL_Base+"/User.ashx?model=getUserByUid&Uid=";
	/**
	 * Sits one path level deeper, under "/api/Hospital/".
	 */
	public static String URL_UserKeShi=URL_Base+"/Hospital/KeshiHandler.ashx?model=getAll";
	/**
	 * Unlike the other User.ashx consult URLs, this goes to ConsultingHandler.ashx directly under
	 * "/api".
	 */
	public static String URL_Usertijiao=URL_Base+"/ConsultingHandler.ashx?model=addFreeConsult";
	//中医诊断(自测试题地址)
	public static String URL_zhongyishiwen=URL_GBase+"/Questionaire/tenQuestion.html?uid=";
	//一站式服务预约医生
	public static String URL_yueyisheng=URL_Base+"/User.ashx?model=listPreservableDoctor";
	/**
	 * The doctor id is appended after id=.
	 */
	public static String URL_yishengxiangqing=URL_Base+"/User.ashx?model=doctorMain&id=";
	/**
	 * Has no open parameter, like URL_quanbupinlun below.
	 */
	public static String URL_yuyuetijiao=URL_Base+"/User.ashx?model=confirmPreservation";
	public static String URL_quanbupinlun=URL_Base+"/User.ashx?model=listDoctorEvaluate";
	/**
	 * Uses the same oneconsult model as URL_zixun_User but carries no id parameter.
	 */
	public static String URL_xianxiaxinxi=URL_Base+"/User.ashx?model=oneconsult";
	//阅读
	public static String URL_yuedu=URL_Base+"/User.ashx?model=ZhuanFangDetail&id=";
	/**
	 * This URL and URL_yuedu share the "id=" form but use different models on User.ashx.
	 */
	public static String URL_yueduliang=URL_Base+"/User.ashx?model=ZhuanFangCount&id=";
	/**
	 * Reads a count. The next URL uses the readDetail model with the same id= form.
	 */
	public static String URL_yangshengyueduliang=URL_Base+"/User.ashx?model=getReadCount&id=";
	/**
	 * The article id is appended after id=.
	 */
	public static String URL_yangshengyuedujiayi=URL_Base+"/User.ashx?model=readDetail&id=";
	//融云
	public static String URL_yishengID=URL_Base+"/Doctor.ashx?model=RongYun&DoctorId=";
	
	/**
	 * .商城
	 */
	//商城首页热卖商品接口
	public static String URL_remai_list=URL_Base+"/product/producthandler.ashx?model=gethotlist";
	//商城获得分类和商品类别
	public static String URL_store_kind_list=URL_GBase+"/api/product/producthandler.ashx?model=getlist";
	//请求下单支付的接口
	public static String URL_request_pay=URL_GBase+"/api/pay.ashx?model=pay";
	//商品详情页接口地址
	public static String URL_commodity_details=URL_GBase+"/api/product/producthandler.ashx?model=getDetail";
	
	/**
	 * 我的   用户地址管理接口
	 */
	//添加用户地址的接口
	public static String URL_add_address=URL_GBase+"/api/user/addresshandler.ashx?model=save";
	
	//获取用户地址的接口
	public static String URL_get_address_list=URL_GBase+"/api/user/addresshandler.ashx?model=getlist";
	//默认地址的接口
	public static String URL_get_default_address=URL_GBase+"/api/user/addresshandler.ashx?model=setDefault";
	//获取商品类别
	public static String URL_get_Category_List=URL_GBase+"/api/product/productcategoryhandler.ashx?model=getlist";
	//删除地址列表
	public static String URL_delete_address_List=URL_GBase+"/api/user/addresshandler.ashx?model=delete";
	//提交订单接口
	public static String URL_commit_order=URL_GBase+"/api/user/orderhandler.ashx?model=submitorder";
	//查询待付款、待发货、代收获、代评价订单的列表接口
	public static String URL_get_order_list=URL_GBase+"/api/user/orderhandler.ashx?model=getlist";
	//查询订单详情的接口
	public static String URL_get_order_detials=URL_GBase+"/api/user/orderhandler.ashx?model=getdetail";
	//添加商品的评论
	public static String URL_add_goods_assess=URL_GBase+"/api/product/producthandler.ashx?model=addevaluation";
	//确认收货的接口
	public static String URL_address_goods=URL_GBase+"/api/user/orderhandler.ashx?model=confirmreceived";
	//删除订单接口
	public static String URL_delete_order=URL_GBase+"/api/user/orderhandler.ashx?model=confirmdelete";
	//显示关注的医生列表
	public static String my_attention_doctor=URL_GBase+"/api/User.ashx?model=MyDoctor";
}
