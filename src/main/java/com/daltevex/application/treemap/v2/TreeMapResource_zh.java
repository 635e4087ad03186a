/*
 * Supplies the Simplified Chinese text and settings for the tree-map application as a two-column
 * table of keys and values, which getContents hands back whole. Besides translated labels for
 * actions, menus, tabs, the about box, the search, display and filter controls and the
 * registration dialog, the table mixes in non-text values: a Boolean startup flag, Integer window
 * coordinates, window size values taken from mainFrameWidth and mainFrameHeight, two Color objects
 * for the logo and a look-and-feel name. Code reading an entry must therefore cast its value to
 * the type that key holds.
 */
package com.daltevex.application.treemap.v2;

import java.awt.Color;

/**
 * Only the table differs from the base class; getContents is the one method this class overrides.
 */
public class TreeMapResource_zh extends TreeMapResource {
    /**
     * Each inner array is one entry, with the key at index 0 and the value at index 1. Because
     * this is an instance field, the array is built when each object is constructed, after the
     * superclass constructor has run, so it holds whatever mainFrameWidth and mainFrameHeight are
     * at that moment. The keys appear in the same order as in the traditional-character table, and
     * only the translated strings differ. The defaults here are -1 for both window coordinates and
     * false for restoring on startup; what those values mean is decided by the code that reads
     * them.
     */
    private final Object[][] contentTable = {
            // ----- properties ---------------------------------------------------------------------
            { "mainFrame.restoreOnStartup", Boolean.FALSE },
            { "mainFrame.x", new Integer(-1) },
            { "mainFrame.y", new Integer(-1) },
            { "mainFrame.width", mainFrameWidth },
            { "mainFrame.height", mainFrameHeight },

            // --- Action

            { "action.about.label", "关于" },
            { "action.antialiasing.label", "反走样" },
            { "action.cushion.label", "缓冲区" },
            { "action.exit.label", "退出" },
            { "action.help.label", "内容" },
            { "action.open.label", "打开" },
            { "action.opendirectory.label", "开放式目录" },
            { "action.opendatabase.label", "开放式数据库" },
            { "action.reload.label", "刷新" },
            { "action.save.label", "保存" },
            { "action.saveas.label", "另存为" },
            { "action.importsettings.label", "导入设置" },
            { "action.exportsettings.label", "导出设置" },
            { "action.preferences.lable", "参数" },
            { "action.print.label", "打印" },
            { "action.copy.label", "复制到剪贴板" },
            { "action.update.label", "检查更新" },



            // ------ Menu ---------------------------------------------------------------------------
            { "menu.file.label", "文件" },
            { "menu.online.label", "打开在线数据" },
            { "menu.language.label", "语言" },
            { "menu.options.label", "选项" },
            { "menu.layout.label", "布局" },
            { "menu.algorithm.label", "算法" },
            { "menu.aggregation.label", "聚集" },
            { "menu.nesting.label", "筑巢" },
            { "menu.labeling.label", "贴标" },
            { "menu.scale.label", "规模" },
            { "menu.ordering.label", "排序" },
            { "menu.depth.label", "深入" },
            { "menu.help.label", "帮助" },

            // ------ Tabs ---------------------------------------------------------------------------
            { "tab.filters.label", "过滤器" },
            { "tab.details.label", "详情" },
            { "tab.variables.label", "变量" },
            { "tab.layout.label", "布局" },

            // ------ About Box ----------------------------------------------------------------------

            { "about.license", "本软件是依于使用协定和可适用的出口和进口的限制\u001d." },
            { "about.thirdparty", "本产品及其所有软件使用通过第三方许可，其中包括Sun Microsystems, Inc., Incors GmbH, " +
                                  "Simba Management Limited, and Tapster Rock Limited。本产品包括其代码还得到RSA " +
                                  "Security, Inc许可，部分內容通过网站http://oss.software.ibm.com/icu4j/得到IMB有效" +
                                  "许可。本产品及其所有软件由Apache Software Foundation(http://www.apache.org/)发展。"},
            { "about.copyright", "版权所有2005-2013,Example Vendor Ltd.保留所有权利." },

            // ----- Controls -----------------------------------------------------------------------

            { "control.search.title", "查找筛选" },
            { "control.search.keyword", "关键字" },
            { "control.search.label", "查找" },
            { "control.reset.label", "重置" },

            { "control.display.title", "控制标题显现" },
            { "control.groupby.label", "组:" },
            { "control.label.label", "标签显示:" },
            { "control.background.label", "背景说明:" },
            { "control.size.label", "标签大小:" },
            { "control.height.label", "的高度代表:" },
            { "control.color.label", "标签顔色:" },

            { "control.filter.title", "下拉菜单筛选" },
            { "control.search.hide.label", "隐藏查找的数据" },
            { "control.filter.hide.label", "隐藏筛选的数据" },
            { "control.log.label", "以计量单位显示数据" },

            // ---- Registration ------------------------------------------------------------------

            {"username", ""},
            {"licensekey", ""},
            {"action.register.label", "注册"},
            {"action.register.message", "欲购买商业许可，请登陆http://www.vendor.example/"},
            {"action.register.note.label", "请确保输入的用户名和许可证密钥完全相同传达。"},
            {"action.register.title", "输入许可资料"},
            {"action.register.panel.title", "许可资料"},
            {"action.register.ok.label", "确定"},
            {"action.register.cancel.label", "取消"},
            {"action.register.try.label", "重试"},
            {"action.register.username.label", "用户名"},
            {"action.register.key.label", "序列号"},
            {"action.register.empty.key", "序列号为空"},
            {"action.register.empty.username", "用户名为空"},
            {"action.register.invalid.key", "序列号无效"},
            {"action.register.invalid.length", "序列号长度不正确"},
            {"action.register.expired", "序列号已过期"},
            {"action.register.unknown.error", "不明错误"},

            // ----- Logo ---------------------------------------------------------------------------
            { "logo.macroColor", Color.darkGray },
            { "logo.focusColor", Color.white },

            // ---- Look and Feel -------------------------------------------------------------------
            { "lookandfeel", "synthetica-bluemoon" }
    };

    /**
     * Returns the field itself rather than a copy, so every call yields the same array, and any
     * change a caller makes to it alters this instance's entries for all later callers.
     */
    @Override
    protected Object[][] getContents() {
        return contentTable;
    }
}
