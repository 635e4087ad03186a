/*
 * Supplies the Traditional Chinese text and settings for the tree-map application as a two-column
 * table of keys and values, which getContents hands back whole. It carries the same keys as the
 * simplified-character table. Its labels for actions, menus, tabs, the about box, controls and
 * registration are written in traditional characters. The non-text entries are kept alongside
 * them: a Boolean startup flag, Integer window coordinates, window size values taken from
 * mainFrameWidth and mainFrameHeight, two logo Color objects and a look-and-feel name. Readers
 * must cast each value by its key's type.
 */
package com.daltevex.application.treemap.v2;

import java.awt.Color;

/**
 * getContents is the one method overridden here, so every behaviour beyond the table comes from
 * the base class.
 */
public class TreeMapResource_zh_TW extends TreeMapResource {
    /**
     * Rows are key-then-value pairs, with the key at index 0 and the value at index 1. The array
     * is created per instance during construction, after the superclass constructor, so the window
     * size entries hold mainFrameWidth and mainFrameHeight as they stand then. Apart from the
     * wording of the strings, the entries match the simplified table one for one, including -1 for
     * both window coordinates, false for restoring on startup, and the same two logo colours.
     */
    private final Object[][] contentTable = {
            // ----- properties ---------------------------------------------------------------------
            { "mainFrame.restoreOnStartup", Boolean.FALSE },
            { "mainFrame.x", new Integer(-1) },
            { "mainFrame.y", new Integer(-1) },
            { "mainFrame.width", mainFrameWidth },
            { "mainFrame.height", mainFrameHeight },

            // --- Action

            { "action.about.label", "關於" },
            { "action.antialiasing.label", "反走樣" },
            { "action.cushion.label", "緩衝區" },
            { "action.exit.label", "退出" },
            { "action.help.label", "內容" },
            { "action.open.label", "打開" },
            { "action.opendirectory.label", "開放式目錄" },
            { "action.opendatabase.label", "開放式數據庫" },
            { "action.reload.label", "刷新" },
            { "action.save.label", "保存" },
            { "action.saveas.label", "另存為" },
            { "action.importsettings.label", "進口設置" },
            { "action.exportsettings.label", "導出設置" },
            { "action.preferences.lable", "參數" },
            { "action.print.label", "打印" },
            { "action.copy.label", "複製到剪貼板" },
            { "action.update.label", "檢查更新" },



            // ------ Menu ---------------------------------------------------------------------------
            { "menu.file.label", "文件" },
            { "menu.online.label", "打開在線數據" },
            { "menu.language.label", "語言" },
            { "menu.options.label", "選項" },
            { "menu.layout.label", "佈局" },
            { "menu.algorithm.label", "算法" },
            { "menu.aggregation.label", "聚集" },
            { "menu.nesting.label", "築巢" },
            { "menu.labeling.label", "貼標" },
            { "menu.scale.label", "規模" },
            { "menu.ordering.label", "排序" },
            { "menu.depth.label", "深入" },
            { "menu.help.label", "幫助" },

            // ------ Tabs ---------------------------------------------------------------------------
            { "tab.filters.label", "過濾器" },
            { "tab.details.label", "詳情" },
            { "tab.variables.label", "變量" },
            { "tab.layout.label", "佈局" },

            // ------ About Box ----------------------------------------------------------------------

            { "about.license", "使用此軟件必須服從許可協議的條款及進口限製" },
            { "about.thirdparty", "本產品及其所有軟件使用通過第三方許可，其中包括Sun Microsystems, Inc., " +
                                  "Incors GmbH, Simba Management Limited, and Tapster Rock Limited。本產品" +
                                  "包括其代碼還得到RSA Security, Inc許可，部分內容通過網站http://oss.software.ibm.com/icu4j/得到IMB有" +
                                  "傚許可。本產品及其所有軟件通過Apache Software Foundation(http://www.apache.org/)不斷髮展。"},

            { "about.copyright", "版權所有2005-2013,Example Vendor Ltd.保留所有權利" },

            // ----- Controls -----------------------------------------------------------------------

            { "control.search.title", "查找篩選" },
            { "control.search.keyword", "關鍵字" },
            { "control.search.label", "查找" },
            { "control.reset.label", "重新恢復" },

            { "control.display.title", "控製標題顯現" },
            { "control.groupby.label", "組:" },
            { "control.label.label", "標簽顯示:" },
            { "control.background.label", "背景說明:" },
            { "control.size.label", "標簽大小:" },
            { "control.height.label", "的高度代表:" },
            { "control.color.label", "標簽顔色:" },

            { "control.filter.title", "條件篩選" },
            { "control.search.hide.label", "隱藏所查找的數據" },
            { "control.filter.hide.label", "隱藏條件篩選的數據" },
            { "control.log.label", "以計算呎度顯示數據" },

            // ---- Registration ------------------------------------------------------------------


            {"username", ""},
            {"licensekey", ""},
            {"action.register.label", "註冊"},
            {"action.register.message", "却購買商業許可，請登陸http://www.vendor.example/"},
            {"action.register.note.label", "請確保輸入的用戶名和許可證密鑰完全相同傳達。"},
            {"action.register.title", "輸入許可資料"},
            {"action.register.panel.title", "許可資料"},
            {"action.register.ok.label", "確定"},
            {"action.register.cancel.label", "取消"},
            {"action.register.try.label", "重試"},
            {"action.register.username.label", "用戶名"},
            {"action.register.key.label", "序列號"},
            {"action.register.empty.key", "序列號為空"},
            {"action.register.empty.username", "用戶名為空"},
            {"action.register.invalid.key", "序列號無效"},
            {"action.register.invalid.length", "序列號長度不正確"},
            {"action.register.expired", "序列號已過期"},
            {"action.register.unknown.error", "不明錯誤"},

            // ----- Logo ---------------------------------------------------------------------------
            { "logo.macroColor", Color.darkGray },
            { "logo.focusColor", Color.white },

            // ---- Look and Feel -------------------------------------------------------------------
            { "lookandfeel", "synthetica-bluemoon" }
    };

    /**
     * Hands out the field directly, not a copy, so repeated calls share one array and edits made
     * by any caller persist in this instance.
     */
    @Override
    protected Object[][] getContents() {
        return contentTable;
    }
}
