/*
 * Application-scoped JSF managed bean that gives Facelets pages the paths of shared include files
 * under /app/inc, a few component ids and the image folder. The paths are static constants, but EL
 * reads bean properties through getters, so each constant has an instance getter that returns it.
 * Three getters instead pass through report settings kept in Constant's static fields. One
 * instance serves the whole application, and the inherited no-argument constructor names its
 * logger after this class.
 */
package com.callenor.f1.backingbean;

import com.callenor.f1.Constant;

import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.ManagedBean;

/**
 * กำหนดค่าต่าง ๆประจำไฟล์ ไม่ต้องบันทึกค่าลงใน HttpSession
 * กำหนดค่าคงที่ ที่ต้องใช้บ่อยๆ และอ้านไฟล์ นาน ๆที
 * 
 */
@ManagedBean
@ApplicationScoped
public class BKBAppVar extends BBBaseImpl {

    //N-------------------COMPO---------------------//
    /**
     * when view panel on main panel
     */
    public static final String COMPO_MASG = "/app/inc/msg.xhtml";
    public static final String COMPO_MASG_CONFIRM = "/app/inc/msgcf.xhtml";
    public static final String COMPO_MASG_CLIENT = "/app/inc/msgclient.xhtml";
    /**
     * COMPONET Hold Data
     */
    public static final String COMPO_COMMAND_E = "/app/inc/commandbs.xhtml";
    public static final String COMPO_COMMAND_Q = "/app/inc/commandbss.xhtml";
    public static final String COMPO_COMMAND_R = "/app/inc/commandbr.xhtml";
    public static final String COMPO_COMMAND_V = "/app/inc/commandbsverify.xhtml";
    public static final String COMPO_COMMAND_E_CLIENT = "/app/inc/commandbscs.xhtml";
    /**
     * COMPONET View Data
     */
    public static final String COMPO_QUERYDATATABLE = "/app/inc/querydatatable.xhtml";
    public static final String COMPO_QUERYDATATABLEZOOM = "/app/inc/querydatatablezoom.xhtml";
    /**
     * COMPONENT Select Data
     */
    public static final String COMPO_ZOOMDATA = "/app/inc/zoomdata.xhtml";
    public static final String COMPO_ZOOMDATA_DETAIL = "/app/inc/zoomdatadt.xhtml";
    public static final String COMPO_ZOOMDATA_DETAILOUTER = "/app/inc/zoomdatado.xhtml";
    /**
     * Look Up Table
     */
    public static final String COMPO_LOOKUPDATA = "/app/inc/lookupdata.xhtml";
    public static final String COMPO_LOOKUPDATA_DETAIL = "/app/inc/lookupdatadt.xhtml";
    public static final String COMPO_LOOKUPDATA_DETAILOUTER = "/app/inc/lookupdatado.xhtml";
    /**
     * Report
     */
    public static final String COMPO_REPORT = "/app/inc/report.xhtml";
    public static final String COMPO_DETAIL_HEADER = "/app/inc/dtheader.xhtml";
    public static final String COMPO_DETAIL_BUTTON_SET = "/app/inc/dtbuttonset.xhtml";
    public static final String COMPO_DETAIL_BUTTON_ROWDEL = "/app/inc/dtbuttonrowdel.xhtml";

    /**
     * Same naming as the other client variants: the file name adds cs or client to its
     * counterpart's name.
     */
    public static final String COMPO_DETAIL_BUTTON_SET_CLIENT = "/app/inc/dtbuttonsetcs.xhtml";
    /**
     * COMPO FOR SINLGE VIEW
     */
    public static final String COMPO_ADDRESS = "/app/inc/address.xhtml";
    /**
     * Agency
     */
    public static final String COMPO_OFFICE = "/app/inc/aoffice.xhtml";
    public static final String COMPO_TITLE = "/app/inc/atitle.xhtml";

    public static final String COMPO_HIDDEN_COMMAND = "/app/inc/hiddencmd.xhtml";

    public static final String COMPO_POPUP = "/app/inc/popup.xhtml";
    public static final String COMPO_POPUP_NODIALOG = "/app/inc/popupnodi.xhtml";

//M--------------------COMPO----------------------//
//N---------------------COMPO NAME-----------------------//
    public static final String COMPO_ID_MESSAGES = "msgpan";
    public static final String COMPO_ID_MESSAGES_CONFIRM = "msgcfpan";
    public static final String COMPO_ID_REPORT_FORM = "formrep";
    public static final String COMPO_ID_MESSAGES_CLIENT = "msgclis";

    public static final String BUTTON_MODE_NAME_SEARCH = "modesearch";
    /**
     * IMAGE PATH
     */
    public static final String PATH_IMAGES = "/app/images";

    /**
     * The getter keeps the constant's capitals, so the EL property is COMPO_COMMAND_E: JavaBeans
     * decapitalization leaves a name unchanged when its first two letters are capitals.
     */
    public String getCOMPO_COMMAND_E() {
        return COMPO_COMMAND_E;
    }

    public String getCOMPO_COMMAND_Q() {
        return COMPO_COMMAND_Q;
    }

    public String getCOMPO_COMMAND_V() {
        return COMPO_COMMAND_V;
    }

    public String getCOMPO_COMMAND_E_CLIENT() {
        return COMPO_COMMAND_E_CLIENT;
    }

    public String getCOMPO_MASG() {
        return COMPO_MASG;
    }

    public String getCOMPO_MASG_CONFIRM() {
        return COMPO_MASG_CONFIRM;
    }

    public String getCOMPO_MASG_CLIENT() {
        return COMPO_MASG_CLIENT;
    }

    public String getCOMPO_QUERYDATATABLE() {
        return COMPO_QUERYDATATABLE;
    }

    public String getCOMPO_ZOOMDATA() {
        return COMPO_ZOOMDATA;
    }

    public String getCOMPO_QUERYDATATABLEZOOM() {
        return COMPO_QUERYDATATABLEZOOM;
    }

    public String getCOMPO_LOOKUPDATA() {
        return COMPO_LOOKUPDATA;
    }

    public String getCOMPO_COMMAND_R() {
        return COMPO_COMMAND_R;
    }

    public String getCOMPO_REPORT() {
        return COMPO_REPORT;
    }

    public String getCOMPO_ID_MESSAGES() {
        return COMPO_ID_MESSAGES;
    }

    public String getCOMPO_ID_MESSAGES_CONFIRM() {
        return COMPO_ID_MESSAGES_CONFIRM;
    }

    public String getCOMPO_ID_MESSAGES_CLIENT() {
        return COMPO_ID_MESSAGES_CLIENT;
    }

    public String getCOMPO_ID_REPORT_FORM() {
        return COMPO_ID_REPORT_FORM;
    }

    public String getBUTTON_MODE_NAME_SEARCH() {
        return BUTTON_MODE_NAME_SEARCH;
    }

    public String getPATH_IMAGES() {
        return PATH_IMAGES;
    }

    public String getCOMPO_DETAIL_HEADER() {
        return COMPO_DETAIL_HEADER;
    }

    public String getCOMPO_DETAIL_BUTTON_SET() {
        return COMPO_DETAIL_BUTTON_SET;
    }

    public String getCOMPO_DETAIL_BUTTON_ROWDEL() {
        return COMPO_DETAIL_BUTTON_ROWDEL;
    }

    public String getCOMPO_DETAIL_BUTTON_SET_CLIENT() {
        return COMPO_DETAIL_BUTTON_SET_CLIENT;
    }

    public String getCOMPO_ADDRESS() {
        return COMPO_ADDRESS;
    }

    public String getCOMPO_ZOOMDATA_DETAIL() {
        return COMPO_ZOOMDATA_DETAIL;
    }

    public String getCOMPO_ZOOMDATA_DETAILOUTER() {
        return COMPO_ZOOMDATA_DETAILOUTER;
    }

    public String getCOMPO_LOOKUPDATA_DETAIL() {
        return COMPO_LOOKUPDATA_DETAIL;
    }

    public String getCOMPO_LOOKUPDATA_DETAILOUTER() {
        return COMPO_LOOKUPDATA_DETAILOUTER;
    }

    public String getCOMPO_OFFICE() {
        return COMPO_OFFICE;
    }

    public String getCOMPO_HIDDEN_COMMAND() {
        return COMPO_HIDDEN_COMMAND;
    }

    public String getCOMPO_TITLE() {
        return COMPO_TITLE;
    }

    /**
     * Unlike the getters above, this reads Constant.REPORT_SERVLET_PATH on each call, so a later
     * assignment to that static field shows through; it starts as "".
     */
    public String getREPORT_SERVLET_PATH() {
        return Constant.REPORT_SERVLET_PATH;
    }

    /**
     * Read live from Constant on each call, like the servlet path above.
     */
    public String getREPORT_FILE_PATH() {
        return Constant.REPORT_FILE_PATH;
    }

    /**
     * Also read live from Constant; "" until that field is assigned.
     */
    public String getREPORT_DATASOURCE() {
        return Constant.REPORT_DATASOURCE;
    }

    /**
     * A new constant above can be reached from a page only once it has a getter like these, since
     * EL reads properties and not static fields.
     */
    public String getCOMPO_POPUP() {
        return COMPO_POPUP;
    }

    public String getCOMPO_POPUP_NODIALOG() {
        return COMPO_POPUP_NODIALOG;
    }

}
