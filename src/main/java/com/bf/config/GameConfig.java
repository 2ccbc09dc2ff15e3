/*
 * Holds the game's fixed data as static fields: three-number color triples, confirm/exit labels,
 * six mission titles with six story paragraphs, a shop table, and two-entry action/return label
 * pairs. The class has no methods. Other code reads the fields directly, and the JVM fills them
 * when the class is first initialized, so no call order is needed. The static block builds further
 * tables only as locals, which become unreachable once initialization ends.
 */
package com.bf.config;

/**
 * 
 * @description 游戏配置数据
 * 
 */
public final class GameConfig {

    /**
     * Each color is a three-element int array with every value between 0 and 255. Final fixes only
     * the reference, so code can still change an element, and every reader of the field sees that
     * change.
     */
    public static final int[] colorTeal = { 23, 249, 194 };

    public static final int[] colorGreen = { 87, 255, 83 };

    public static final int[] colorSilver = { 200, 200, 200 };

    public static final int[] colorDarkGray = { 50, 50, 50 };

    public static final int[] colorLightGray = { 220, 220, 220 };

    public static final int[] colorGray = { 80, 80, 80 };

    public static final int[] colorYellow = { 255, 255, 146 };

    public static final int[] colorMaroon = { 126, 29, 20 };

    /**
     * These four colors lack final, so assigning a new array to the field changes the color for
     * every later reader, not just for one caller.
     */
    public static int[] colorBlue = { 12, 67, 118 };

    public static int[] colorNavy = { 2, 29, 39 };

    public static int[] colorCyan = { 0, 255, 240 };
    public static int[] colorLime = { 0, 255, 62 };
    public static int[] colorOlive = { 38, 90, 13 };

    /**
     * Holds three color triples at indexes 0 to 2; an index of 3 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[][] colorPalette = { { 27, 20, 41 }, { 1, 17, 22 }, { 3, 65, 70 } };

    /**
     * Index 0 confirms and index 1 exits.
     */
    public static final String[] choiceLabels = { "确定", "退出" };

    /**
     * There are six titles, the same count as storyTexts.
     */
    public static final String missionTitles[] = { "伏击", "孤单英雄", "暗潮汹涌", "马卡罗夫之死", "出乎意料", "归途之战" };

    // 以下表格只被创建,没有保存到任何字段
    static {
        int[] colorGray190 = { 190, 190, 190 };
        int[] colorGray50 = { 50, 50, 50 };
        int[] colorGray220 = { 220, 220, 220 };
        int[] colorPurple = { 92, 15, 234 };
        int[] colorAqua = { 15, 234, 211 };
        int[] colorCrimson = { 234, 15, 56 };
        int[] colorGray200 = { 200, 200, 200 };
        int[] colorGray30 = { 30, 30, 30 };

        String[] confirmPrompts = { "删除存档?", "确认退出?" };
        String[] confirmLabels = { "确定", "返回" };
        String[] returnMenuPrompt = { "是否返回主菜单?" };

        String resultStrings[] = { "游戏过关", "游戏失败", "游戏通关" };

        // Index 0 holds the question, and indexes 1 and 2 hold the yes and no answers.
        String[] soundSelectList = { "是否开启声音?", "是", "否" };

        // 每条对话: 文本, 说话人编号
        String[][][] dialogString = { { { "这该死的天气,CP粒子能见度只有30%,但愿对方也和我们一样吧.", "0" },

        { "你也看到马尔斯坦的恶劣天气了吧,如果放任卡尔扎斯再胡作非为的话,奥布就会被毁了.你们的任务就是把卡尔扎斯给带回来,明白了吗,小伙子们!", "1" },

        { "了解!", "0" } },

        { { "诺顿上校,卡尔扎斯刚刚在国家电视台直播中处决了奥布的总统贝克尼尔.", "0" },

        { "一条垂死挣扎的鱼而已,他想必也已经知道自己的处境了,想尽快把奥布掌握在手里,所以你们要在局势稳定前抓捕到卡尔扎斯.", "1" },

        { "但是目前来说,活捉的希望不大,死的上面能接受么?", "0" }, { "任务内容已经改变了,杀无赦!", "1" } },

        { { "队员们,侦察机发现卡尔扎斯可能位于小镇西段的某幢建筑物内.我们必须肃清周边然后逮捕卡尔扎斯,如果遭遇顽强抵抗,可以当场击毙.懂了吗,给我冲!", "0" }, },

        { { "这里是指挥中心,雷电小队第六小组,代号'豪猪'在马尔斯坦贫民区一家工地被堵截了,坐标是67,69,有在附近的小组,请立刻赶去支援.", "1" },

        { "雷电小队第四小组正赶往援助,告诉“豪猪”一定要挺住,我们已经出发,完毕.", "0" }, },

        { { "该死的,居然来了增援,看来联合国的那帮老头子们动真格的了!", "2" },

        { "这里是雷电小队第四小组,发现目标人物,施行抓捕计划.", "0" }, { "既然来了,那就都留下吧!", "2" } },

        { { "卡尔扎斯,不要再做无谓的抵抗了,老老实实的跟我们回去把!", "0" },

        { "做梦,想抓我,那就一起死吧!哈哈哈哈", "2" } } };
    }

    /**
     * Holds six paragraphs at indexes 0 to 5, so any index that is valid for missionTitles is also
     * valid here.
     */
    public static final String storyTexts[] = {

    "荒凉的西部旷野一直是强盗和匪徒的天堂,由于地处偏远,交通闭塞,联邦政府对于西部的管理从来都是鞭长莫及.然而,在万圣节前夕,一处隶属于联邦政府GDI的金矿被攻击,匪徒人数和装备远远胜过金矿守卫部队,很快金矿被匪徒占领.联邦政府再也不能坐视不理,于是派出一支精英分队向西部进发,代号“King”就是其中之一……",

    "小队在路上遭到伏击,只有King一人生还,很明显对方已经掌握了小队的所有信息,事情变得复杂了,King必须前往一处匪徒联络点获得更多情报.",

    "经过激战,King从一个小头目口中获知,在不久前一个名叫马卡罗夫神秘男人统一了西部地区的所有帮派,形成了统一的武装力量,并开始蚕食GDI的辖区,小队被袭击就是马卡罗夫策划的.King需要前往蒙托地区寻找马卡罗夫.",

    "King终于见到了马卡罗夫,但是似乎马卡罗夫不想多说什么废话,迎接King的只有纷飞的子弹,激烈的战斗瞬间打响.",

    "马卡罗夫最终被击毙,临死前他透露出一个惊人的秘密,他之所以能够迅速控制西部势力并向GDI开战,是因为受到某联邦高层的授意!峰回路转,看来King需要回去一趟了.",

    "事情终于真相大白,这一切的幕后主使竟然就是此次行动的最高指挥官希尔!他妄图利用马卡罗夫消灭派遣的小队,挑起战争,然后将自己造就成为英雄从而获得更多政治权利.是做个了结的时候了,消灭希尔!"

    };

    // 商品名称 商品介绍 商品价格
    public static final String[][] shopItems = {

    { "左轮手枪", "手枪", "已经拥有" },

    { "双手玛格南左轮", "双手左轮手枪", "5800" },

    { "霰弹枪", "霰弹枪", "2400" },

    { "轻型机枪", "军用轻型机枪", "3600" },

    { "左轮弹药包 ", "增加双手玛格南装弹数量24发", "3600" }, // 增加弹药商品..

    { "霰弹枪弹夹升级型", "增加霰弹枪装弹数量30发", "2400" },

    { "机枪弹鼓", "增加轻型机枪载弹量50发", "3000" },

    { "急救包", "使用后血量增加10", "800" },

    { "机械改善装置", "有效提高更换子弹的速度", "2200" },

    { "火力加强装置", "大幅提高武器伤害", "4300" },

    { "能量护盾", "高级军用装备,有效减少伤害", "1800" },

    { "背包扩充器", "增加背包容量", "1200" },

    };

    /**
     * Index 0 is the action and index 1 is the return option. equipLabels and useLabels below
     * follow the same layout.
     */
    public static final String[] uninstallLabels = { "卸载", "返回" };

    public static final String[] equipLabels = { "装备", "返回" };

    public static final String[] useLabels = { "使用", "返回" };
}
