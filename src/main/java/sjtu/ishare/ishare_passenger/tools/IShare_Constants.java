/*
 * Holds app-wide constants: start-mode codes, preference keys, token status strings, network
 * failure codes, the server address, display labels and a grouped table of pickup points. The
 * static helpers convert between JobEnum or GenderEnum values and indexes into JOBS and GENDERS,
 * so a list position and an enum round-trip through the same number. getStatus turns an order
 * status name into a label and background colour on the given TextView. The server address is read
 * from the ishare.server system property once, when the class loads, and falls back to the
 * built-in value.
 */
package sjtu.ishare.ishare_passenger.tools;

import android.graphics.Color;
import android.widget.TextView;

import com.pelsavex.bean.enums.GenderEnum;
import com.pelsavex.bean.enums.JobEnum;
import com.pelsavex.bean.enums.PoolOrderStatusEnum;

import java.util.Locale;

import sjtu.ishare.ishare_passenger.data_type.beans.SitePointBean;

/**
 * 常量类，用于定义一些常量
 */
public class IShare_Constants {
	/**
	 * 开启登录界面
	 */
	public static final int START_TYPE_LOGIN = 1;

	/**
	 * 开启主界面
	 */
	public static final int START_TYPE_MAIN = 2;

	/**
	 * 开启注册界面
	 */
	public static final int START_TYPE_REG = 3;

	/**
	 * 乘客端首选项文件的名称
	 */
	public static final String PREFERENCES_NAME = "sjtu_ishare_passenger";

	/**
	 * 首选项中的user id
	 */
	public static final String USER_ID_P = "uid";

	/**
	 * 首选项中的user token
	 */
	public static final String USER_TOKEN_P = "token";

	/**
	 * Token过期
	 */
	public static final String TOKEN_EXPIRE = "-2";

	/**
	 * Token错误
	 */
	public static final String TOKEN_WRONG = "-1";

	/**
	 * Token正确
	 */
	public static final String TOKEN_OK = "1";

	/**
	 * 存取access_token所用的键
	 */
	public static final String KEY_ACCESS_TOKEN = "access_token";

	/**
	 * 存取expires_in所用的键
	 */
	public static final String KEY_EXPIRES_IN = "expires_in";

	/**
	 * 登录界面开启方式所用的键
	 */
	public static final String KEY_START_TYPE = "start_type";

	/**
	 * 存取用户ID所用的键
	 */
	public static final String KEY_UID = "uid";

	/**
	 * 主题色
	 */
	public static final int THEME_COLOR = 0xFF06c1ae;

	/**
	 * 网络请求返回空的失败原因码
	 */
	public static final int NETWORK_REQUEST_RETURN_NULL = -1;

	/**
	 * 网络请求出现网络通信IO异常的失败原因码
	 */
	public static final int NETWORK_REQUEST_IOEXCEPTION_CODE = -2;

	/**
	 * 网络请求回传不能转换为想要的数据时类型错误的失败原因码
	 */
	public static final int NETWORK_REQUEST_PARSEEXCEPTION_CODE = -3;

	/**
	 * 服务器端IP:端口，可由系统属性ishare.server设置
	 */
	public static final String IP = System.getProperty("ishare.server", "203.0.113.10:8080");

	/**
	 * 职业 String表示形式，下标与getJob一致
	 */
	public static final String[] JOBS = { "学生", "商务人士", "其他" };

	/**
	 * 性别，分为：男，女，保密。下标与getGender一致
	 */
	public static final String[] GENDERS = { "男性", "女性", "保密" };

	/**
	 * 选择页面的大地点
	 */
	public static final String[] BIG_SITES = { "大学", "地铁站", "商圈", "交通枢纽" };

	/**
	 * 乘客端的选点，按大地点分组
	 */
	static final public SitePointBean[][] SITES = {
			{// 大学
					new SitePointBean(121437449L, 31023884L,
							"上海交通大学闵行校区（东川路800号思源门）"),
					new SitePointBean(121431874L, 31034584L,
							"上海交通大学闵行校区（剑川路901号北门）"),
					new SitePointBean(121442906L, 31205071L,
							"上海交通大学徐汇校区（华山路1954号一号门 ）"),
					new SitePointBean(121506867L, 31286268L,
							"同济大学四平路校区（赤峰路67号南校门）"),
					new SitePointBean(121512856L, 31288289L,
							"同济大学四平路校区（四平路1239号正门）"),
					new SitePointBean(121218366, 31288273, "同济大学嘉定校区正门（曹安公路4800号）"),
					new SitePointBean(121513681, 31306286, "复旦大学（东区学生公寓国定路440号）"),
					new SitePointBean(121504118, 31307875, "复旦大学（北门武东路57号）"),
					new SitePointBean(121506977, 31296242, "复旦大学（南区松花江路2500号）"),
					new SitePointBean(121510453, 31302329, "复旦大学（邯郸路220号 ）"),
					new SitePointBean(121515667, 31341128, "复旦大学（江湾校区1号门）"),
					new SitePointBean(121510588, 31311477, "上海财经大学（武东路校区东门）"),
					new SitePointBean(121228372, 31055529, "松江大学城（上海外国语大学文翔路1550号)"),
					new SitePointBean(121227701, 31063433, "松江大学城（东华大学人民北路2999号）"),
					new SitePointBean(121207009, 31061925, "松江大学城（华东政法大学龙源路555号）"),
					new SitePointBean(121207148, 31054246, "松江大学城（立信会计学院文翔路2800号）"),
					new SitePointBean(121215640, 31063511, "松江大学城（上海工程技术大学龙腾路333号）"),
					new SitePointBean(121213133, 31053596, "松江大学城（上海视觉传媒艺术学院文汇路699 号）"),
					new SitePointBean(121907145, 30893441, "南汇大学城（上海海洋大学、上海海事大学沪城环路共享区）"),
					new SitePointBean(121892114, 30891698, "南汇大学城（上海电机学院橄榄路1350号）") },
			{// 地铁站
					new SitePointBean(121426326, 31024468, "东川路地铁站（1号出口）"),
					new SitePointBean(121422973, 31032572, "剑川路地铁站（1号出口）"),
					new SitePointBean(121391651, 31116584, "莘庄地铁站（1号出口）"),
					new SitePointBean(121187250, 31291581, "上海汽车城地铁站（1号出口）"),
					new SitePointBean(121237677, 30990955, "松江南站（1号出口）"),
					new SitePointBean(121239201, 31060041, "松江大学城地铁站（1号出口）"),
					new SitePointBean(121768452, 31059659, "惠南地铁站（1号出口）") },
			{// 商圈
					new SitePointBean(121384141, 31113957, "莘庄龙之梦广场（沪闵路6088号）"),
					new SitePointBean(121248145, 31064330, "松江万达广场（广富林路658号）"),
					new SitePointBean(121224751, 31043270, "松江开元地中海（新松江路926号）"),
					new SitePointBean(121520578, 31348507, "五角场万达广场（正门）"),
					new SitePointBean(121170321, 31299745, "安亭（墨玉路昌吉路）"),
					new SitePointBean(121575050, 31120998, "周浦万达广场（年家浜路518号）"),
					new SitePointBean(121502306, 31243980, "陆家嘴（正大广场）"),
					new SitePointBean(121481033, 31238802, "人民广场（新世界城）"),
					new SitePointBean(121497518, 31246473, "外滩（世纪大道1号）") },
			{// 交通枢纽
					new SitePointBean(121435950, 31159479, "上海南站（南广场）"),
					new SitePointBean(121461788, 31255773, "上海火车站（北广场）"),
					new SitePointBean(121324779, 31198677, "上海虹桥交通枢纽（虹桥火车站地下一层）"),
					new SitePointBean(121809466, 31156303, "上海浦东机场（正门）"),
					new SitePointBean(121563888, 31209599, "龙阳路地铁站（1号出口）") } };

	/**
	 * Maps STUDENT to 0, EMPLOYEE to 1, and every other value, including null, to 2. These match
	 * the positions of "学生", "商务人士" and "其他" in JOBS.
	 */
	public static int getJob(JobEnum job) {
		if (job == JobEnum.EMPLOYEE) {
			return 1;
		} else if (job == JobEnum.STUDENT) {
			return 0;
		} else {
			return 2;
		}
	}

	/**
	 * Inverse of getJob for 0 and 1. Any other index, negative or out of range included, yields
	 * BLANK, so a job that getJob maps to 2 comes back as BLANK rather than as itself.
	 */
	public static JobEnum getJobEnum(int index) {
		if (index == 0) {
			return JobEnum.STUDENT;
		} else if (index == 1) {
			return JobEnum.EMPLOYEE;
		} else {
			return JobEnum.BLANK;
		}
	}

	/**
	 * Index 0 gives MALE, 1 gives FEMALE, and anything else gives BLANK, so GENDERS position 2
	 * ("保密") round-trips to BLANK.
	 */
	public static GenderEnum getGenderEnum(int index) {
		if (index == 0) {
			return GenderEnum.MALE;
		} else if (index == 1) {
			return GenderEnum.FEMALE;
		} else {
			return GenderEnum.BLANK;
		}
	}

	/**
	 * MALE gives 0, FEMALE gives 1, and any other value, null included, gives 2, matching the
	 * order of GENDERS.
	 */
	public static int getGender(GenderEnum gender) {
		if (gender == GenderEnum.MALE) {
			return 0;
		} else if (gender == GenderEnum.FEMALE) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * The name is upper-cased with a fixed Chinese locale before valueOf, so a lower-case name
	 * such as pool_order_failed still matches and device locale cannot change the casing. An
	 * unknown name makes valueOf throw IllegalArgumentException, and a null in throws
	 * NullPointerException before any text is set.
	 */
	public static void getStatus(String in, TextView tv) {

		switch (PoolOrderStatusEnum.valueOf(in.toUpperCase(Locale.CHINA))) {
		case PASSENGERS_INCOMPLETE_DRIVER_UNJOINED:
			tv.setText("拼单中");
			tv.setBackgroundColor(Color.parseColor("#06c1ae"));
			break;
		// Complete passengers without a driver and complete passengers with a driver show the same
		// waiting label and yellow background.
		case PASSENGERS_COMPLETE_DRIVER_UNJOINED:
			tv.setText("等待确认");
			tv.setBackgroundColor(Color.parseColor("#FDD178"));
			break;
		case PASSENGERS_COMPLETE_DRIVER_JOINED:
			tv.setText("等待确认");
			tv.setBackgroundColor(Color.parseColor("#FDD178"));
			break;
		// The confirmed state shares the yellow of the waiting states; only its label differs.
		case JOINERS_CONFIRMED:
			tv.setText("已确认");
			tv.setBackgroundColor(Color.parseColor("#FDD178"));
			break;
		// Failed and finished orders both use the grey background and differ only in their label.
		case POOL_ORDER_FAILED:
			tv.setText("拼单失败");
			tv.setBackgroundColor(Color.parseColor("#8a8989"));
			break;
		case POOL_ORDER_FINISHED:
			tv.setText("已结束");
			tv.setBackgroundColor(Color.parseColor("#8a8989"));
			break;
		// Reached only by enum constants that have no case above, because unknown names already
		// threw in valueOf.
		default:
			tv.setText("????");
			tv.setBackgroundColor(Color.parseColor("#8a8989"));

		}
	}
}
