/*
 * Keeps the rows of a master-detail table on a JSF/PrimeFaces page and runs the row actions that
 * the page's buttons and listeners trigger. Data rows are DetailRow wrappers in listdetailrow, and
 * removed rows move to listdetailrowdeleted with their delete flag set. The field row holds the
 * single row being entered or edited; after selectRow it holds a serialized copy of the selected
 * row. Most actions first run the validator named by v, then the page method named by
 * beforebuttonset, then change the lists, then call afterbuttonset; all of these are found by
 * reflection on parentclass and get the mode string as argument. Row status letters are "-" for no
 * input, "N" for new, "E" for edited and "" for unchanged.
 */
package com.callenor.f1.backingbean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.UIViewRoot;
import javax.faces.component.html.HtmlInputText;
import javax.faces.component.html.HtmlInputTextarea;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.event.SelectEvent;

/**
 * special datatable(ui) for master [n] detail relation
 *
 * @param <T>
 */
public class DetailTable<T> extends BBBaseImpl {

    private String detailname;//เป็น prefix id:  ex.  portra123
    private String tablename;//{detailname}_table:  ex. portra123_table
    private String addbuttonname;//{detailname}_add: ex. portra123_add
    private String delbuttonname;//{detailname}_del
    private String formid;
    private String parentid;//defaults to formid
    private String detailrowpanel;//{detailname}_rowpanel, for ajax render
    /**
     * Only the runtime class of this sample object is used, by newT, to build a fresh data object
     * for each new row.
     */
    private T t;
    private List<DetailRow<T>> listdetailrow;//row in detail table
    private List<DetailRow<T>> listdetailrowdeleted;//deleted row
    private DetailRow<T> row;//single  row for insert ,edit
    private DetailRow<T> selectedrow;//for current selected row 
    private Object[] ctorp;//object for ctor
    private Object[] ctorpv;//object for ctor
    private transient Constructor ctorc;
    private Field field;
    private String v;//validate method
    /**
     * The stored value never lasts, because isRowinputmode recomputes it from row on every call.
     */
    private boolean rowinputmode = false;//open true,  close false
    private BKBPageImpl parentclass;//ex. jump2page.class
    private String afterbuttonset;//method name in parentclass called after a button action
    private String beforebuttonset;//method name in parentclass called before a button action
    private String autonewrow;
    private String clientrowselectcomplete = "";//{detailname}dt_afrowselect(xhr, status, args);
    /**
     * These mode strings are passed to the validator and to the before and after page methods, so
     * one page method can branch on which action called it.
     */
    public static final String ROW_NEW = "new",
            ROW_ADD = "add",
            ROW_EDIT = "edit",
            ROW_CANCEL = "cancel",
            ROW_SELECTED = "selected",
            ROW_ADDDETAIL = "adddetail",
            ROW_DELDETAIL = "deldetail";
    /**
     * Set from the table's row index in selectRow, and put back to -1 after each newRow, addRow,
     * saveRow, deleteRow and cancelRow.
     */
    private int selectedidx = -1;//selected row index
    /**
     * Holds the list position of the row being removed while deleteDetail runs, so the validator
     * and the page methods can read it through the getter; it is -1 again once the removal
     * finishes.
     */
    private int deletingidx = -1;
    /**
     * When true, saveRow replaces row with a blank "-" row after saving; when false the saved row
     * stays in the form.
     */
    private boolean autoclearrowaftersave = true;
    /**
     * When true, addRow inserts at position 0. Rowindex still counts upward, so rowindex is not
     * the list position.
     */
    private boolean addrowatfirst = false;
    /**
     * Rowindex works as a key, not a position: rows can be removed or inserted at the front, and
     * saveRow and deleteRow match rows by this key. The next added row gets this value plus one,
     * and -1 means no key has been handed out yet.
     */
    private int listrowindexkey = -1;//running row index for row
    private boolean debug = false;

    /**
     * detail row for edit ,crud
     *
     *
     * @return
     */
    public List<DetailRow<T>> getListdetailrow() {
        // The list is created on first access and again whenever the field is null, so this getter
        // never returns null.
        if (listdetailrow == null) {
            listdetailrow = new ArrayList<>();
        }
        return listdetailrow;
    }

    public void setListdetailrow(List<DetailRow<T>> listdetailrow) {
        this.listdetailrow = listdetailrow;
    }

    public List<DetailRow<T>> getListdetailrowdeleted() {
        if (listdetailrowdeleted == null) {
            listdetailrowdeleted = new ArrayList<>();
        }

        return listdetailrowdeleted;
    }

    public void setListdetailrowdeleted(List<DetailRow<T>> listdetailrowdeleted) {
        this.listdetailrowdeleted = listdetailrowdeleted;
    }

    /**
     * current data
     *
     * @return
     */
    public DetailRow<T> getRow() {
        // Setting row to null and then calling this getter is the reset used by addRow, saveRow,
        // deleteRow and cancelRow; the blank row gets status "-", so isRowinputmode reports no
        // input.
        if (row == null) {
            row = newRowData();
            row.setRowstatus("-");//set - for none mode
        }
        return row;
    }

    public void setRow(DetailRow<T> row) {
        this.row = row;
    }

    /**
     * selected row in data table
     *
     * @return
     */
    public DetailRow<T> getSelectedrow() {

        // The fallback is the same object as row, not a copy, so edits to one show in the other
        // until selectRow replaces row with a copy.
        if (selectedrow == null) {
            selectedrow = getRow();
        }
        return selectedrow;
    }

    public void setSelectedrow(DetailRow<T> selectedrow) {
        this.selectedrow = selectedrow;
    }

    public String getTablename() {
        return tablename;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public String getAddbuttonname() {
        return addbuttonname;
    }

    public void setAddbuttonname(String addbuttonname) {
        this.addbuttonname = addbuttonname;
    }

    public String getDelbuttonname() {
        return delbuttonname;
    }

    public void setDelbuttonname(String delbuttonname) {
        this.delbuttonname = delbuttonname;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getDetailname() {
        return detailname;
    }

    /**
     * auto setting value from input  {detailname}_table, {detailname}_add, {detailname}_del, {detailname}_rowpanel
     *
     * @param detailname
     */
    public void setDetailname(String detailname) {
        // Set formid before calling this, because parentid only takes its default from formid
        // here, and only when parentid is still empty.
        this.detailname = detailname;
        if (parentid == null || parentid.equals("")) {
            parentid = formid;
        }
        // Example: "portra123" gives "portra123_table", "portra123_add", "portra123_del",
        // "portra123_rowpanel" and the client script "portra123dt_afrowselect(xhr, status,
        // args);".
        this.tablename = detailname + "_table";
        this.addbuttonname = detailname + "_add";
        this.delbuttonname = detailname + "_del";
        this.detailrowpanel = detailname + "_rowpanel";
        this.clientrowselectcomplete = (detailname + "dt_afrowselect(xhr, status, args);");
    }

    public String getFormid() {
        return formid;
    }

    public void setFormid(String formid) {
        this.formid = formid;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getDetailrowpanel() {
        return detailrowpanel;
    }

    public void setDetailrowpanel(String detailrowpanel) {
        this.detailrowpanel = detailrowpanel;
    }

    public String getV() {
        return v;
    }

    /**
     * validate method
     *
     * @param v
     */
    public void setV(String v) {
        // A null argument is ignored, so once a validator name is set, passing null cannot clear
        // it.
        if (v != null) {
            this.v = v;
        }
    }

    public boolean isRowinputmode() {
        rowinputmode = false;
        //row status "-" is none mode
        if (row != null) {
            // Any status other than "-" counts as input mode, so "N", "E", "" and any other value
            // all give true; a null row gives false.
            rowinputmode = !(row.getRowstatus().equals("-"));
        }
        return rowinputmode;
    }

    public void setRowinputmode(boolean rowinputmode) {
        this.rowinputmode = rowinputmode;
    }

    public BKBPageImpl getParentclass() {
        return parentclass;
    }

    public void setParentclass(BKBPageImpl parentclass) {
        this.parentclass = parentclass;
    }

    public String getAfterbuttonset() {
        return afterbuttonset;
    }

    public void setAfterbuttonset(String afterbuttonset) {
        this.afterbuttonset = afterbuttonset;
    }

    public String getBeforebuttonset() {
        return beforebuttonset;
    }

    public void setBeforebuttonset(String beforebuttonset) {
        this.beforebuttonset = beforebuttonset;
    }

    public String getAutonewrow() {
        return autonewrow;
    }

    public void setAutonewrow(String autonewrow) {
        this.autonewrow = autonewrow;
    }

    public int getSelectedidx() {
        return selectedidx;
    }

    public void setSelectedidx(int selectedidx) {
        this.selectedidx = selectedidx;
    }

    public int getDeletingidx() {
        return deletingidx;
    }

    public void setDeletingidx(int deletingidx) {
        this.deletingidx = deletingidx;
    }

    public String getClientrowselectcomplete() {
        return clientrowselectcomplete;
    }

    public void setClientrowselectcomplete(String clientrowselectcomplete) {
        this.clientrowselectcomplete = clientrowselectcomplete;
    }

    public boolean isAutoclearrowaftersave() {
        return autoclearrowaftersave;
    }

    public void setAutoclearrowaftersave(boolean autoclearrowaftersave) {
        this.autoclearrowaftersave = autoclearrowaftersave;
    }

    public boolean isAddrowatfirst() {
        return addrowatfirst;
    }

    public void setAddrowatfirst(boolean addrowatfirst) {
        this.addrowatfirst = addrowatfirst;
    }

    /**
     * The runtime class of the argument decides the data type of every row this table creates.
     */
    public DetailTable(T t) {
        this.t = t;
    }

    /**
     * set constructor parameters
     *
     * @param cp
     */
    @Deprecated
    public void setctor(Object[] cp) {
        int cpcnt = cp.length;
        ctorp = cp;
    }

    /**
     * wrap a list of data into detail rows and set it as the detail list
     *
     * @param list
     */
    public void convertSetListdetailrow(List<T> list) {
        // Example: three items get rowindex 0, 1 and 2, so listrowindexkey becomes 2 and the next
        // added row gets 3; an empty list leaves the key at -1.
        listrowindexkey = -1;
        listdetailrow = convertList(list);
        if (listdetailrow.size() > 0) {
            listrowindexkey = listdetailrow.get((listdetailrow.size() - 1)).getRowindex();
        }
    }

    public static <T> List<DetailRow<T>> convertList(List<T> list) {
        // Rows are keyed 0 to n-1 in list order and get status "", meaning they are unchanged
        // since loading.
        ArrayList<DetailRow<T>> al = new ArrayList<>();
        int ind = -1;
        for (T t : list) {
            DetailRow<T> item = new DetailRow<>();
            ind++;
            item.setData(t);
            item.setRowindex(ind);
            item.setRowstatus("");
            al.add(item);
        }
        return al;
    }

    /**
     * Takes the client id segment that follows the one equal to tablename. For example
     * "form1:portra123_table:2:qty" gives 2. If no segment matches the result is -1, and a segment
     * that is not a number makes Integer.valueOf throw NumberFormatException.
     */
    private int getComponentIDIndex(String cid) {
        int rid = -1;
        String[] carr = cid.split(":");
        String ind = "-1";
        for (int i = 0; i < carr.length; i++) {
            if (carr[i].equals(this.tablename)) {
                ind = carr[i + 1];
                break;
            }
        }
        rid = Integer.valueOf(ind);
        return rid;
    }


    private void test() {
        for (Object o : this.ctorp) {
            if (o == null) {
                logger.debug("ctorp null ");
            } else {
                logger.debug("ctorp  " + o.getClass().getName() + " : " + o);
            }

        }
        Class<T> c = (Class<T>) field.getClass();
        T d;
        try {
            d = c.newInstance();
            logger.debug(d);
            Constructor[] ctors = c.getDeclaredConstructors();
            Constructor ctor = null;
            Constructor ctorcc = null;
            for (int i = 0; i < ctors.length; i++) {
                ctor = ctors[i];
                logger.debug(i + ". " + ctor.getGenericParameterTypes().length);
                for (Type gpt : ctor.getGenericParameterTypes()) {
                    logger.debug("gp  " + gpt);
                }
                logger.debug(i + ". " + ctor.getParameterTypes().length);
                for (Class<?> pt : ctor.getParameterTypes()) {
                    logger.debug("pt  " + pt.getName());
                }
                if (ctor.getGenericParameterTypes().length == this.ctorp.length) {
                    ctorcc = ctor;
                }
            }
            if (ctorcc != null) {
                try {
                    T ni = (T) this.ctorc.newInstance(this.ctorp);
                    logger.debug("new >>> " + ni);
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }


        } catch (InstantiationException ex) {
            Logger.getLogger(DetailTable.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(DetailTable.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * For an inner (non-static) class, its constructor taking the enclosing instance, public or
     * not, is invoked with parentclass; any other class gets its no-argument constructor, public
     * or not. If parentclass is not an instance of the enclosing class, or anything throws, the
     * result is null, so the row's data is null.
     */
    private T newT() {
        T tt = null;
        try {
            Class<T> c = (Class<T>) this.t.getClass();
            if (c.getEnclosingClass() != null && !Modifier.isStatic(c.getModifiers())) {
                //inner class needs the enclosing parent instance
                if (c.getEnclosingClass().isAssignableFrom(this.parentclass.getClass())) {
                    Constructor<T> ct = c.getDeclaredConstructor(c.getEnclosingClass());
                    ct.setAccessible(true);
                    tt = ct.newInstance(this.parentclass);
                }
            } else {
                Constructor<T> ct = c.getDeclaredConstructor();
                ct.setAccessible(true);
                tt = ct.newInstance();
            }
        } catch (Exception ex) {
            // A failure is logged only at debug level, so a row whose data is null can appear
            // without any error in the log.
            logger.debug(ex.getMessage(), ex);
        }
        return tt;
    }

    /**
     * The returned row has data but no rowindex or status set; each caller sets these for its own
     * case.
     */
    private DetailRow<T> newRowData() {
        T det = newT();
        DetailRow<T> dr = new DetailRow<>();
        dr.setData(det);
        return dr;
    }

    /**
     * call to server to insert to detail, called from fontend
     *
     * @param aev action event
     * @return DetailRow<T>
     */
    public DetailRow<T> addDetail(ActionEvent aev) {
        // Unlike addRow, this appends a new blank row straight into the list for inline editing
        // and leaves row untouched. A failed validation or a false result from the before method
        // returns null and adds nothing.
        logger.debug("dtc:" + detailname + " ," + (aev == null ? "null" : aev.getComponent().getClientId()));

        if(v!=null){
            if(!runValidate(ROW_ADDDETAIL)){
                return null;//validate fail
            }
        }
        
        if (!callBeforeButton(ROW_ADDDETAIL)) {
            return null;
        }
        List<DetailRow<T>> al = getListdetailrow();
        DetailRow<T> dr = newRowData();//new row 
        // An empty list restarts keys at 0, even when earlier keys were higher; for example, after
        // all rows are deleted the next row gets rowindex 0.
        if (al.isEmpty()) {
            dr.setRowindex(0);//start from 0
            this.listrowindexkey = 0;
        } else {
            listrowindexkey++;
            dr.setRowindex(this.listrowindexkey);//set index to new data row 
        }
        // Status "N" marks the row as new; changeValue and saveRow keep it as "N" rather than
        // turning it into "E".
        dr.setRowstatus("N");//set new mode

        int rindex = -1;
        getListdetailrow().add(dr);

        
        logger.debug("" + detailname + " ,new row " + dr.getRowindex() + "/" + dr.getRowstatus()
                + " d :" + dr.getData().getClass().getSimpleName());
        callAfterButton(ROW_ADDDETAIL);
        return dr;
    }

    /**
     * delete detail row
     *
     * @param aev
     */
    public void deleteDetail(ActionEvent aev) {
        logger.debug("dtc:" + detailname + " , ---" + aev.getComponent().getClientId());
        // The index comes from the position of the pressed button's row in the rendered table, so
        // it is a list position, not a rowindex key.
        int idx = getComponentIDIndex(aev.getComponent().getClientId());
        // Set before validation so the validator and the before method can read the row about to
        // go through getDeletingidx.
        deletingidx = idx;
        logger.debug(" del index " + this.deletingidx);
        if (this.v == null) {
            logger.debug("not validate detail");
        } else {
            if (!runValidate(ROW_DELDETAIL)) {
                return;
            }
        }
        if (!callBeforeButton(ROW_DELDETAIL)) {
            logger.debug("delete abort by exception");
            return;
        }

        // remove(int) takes the row out by position; the removed row is kept in the deleted list
        // with its flag set, so it can still be handled once the master record is saved.
        DetailRow dr = getListdetailrow().remove(idx);
        dr.setDelete(true);
        getListdetailrowdeleted().add(dr);
        logger.debug("detail size :" + getListdetailrow().size() + " / del :" + this.listdetailrowdeleted.size());

        callAfterButton(ROW_DELDETAIL);
        deletingidx = -1;
    }

    public void changeValue(AjaxBehaviorEvent ev) {

        // The row is found by the position in the client id of the input that fired the ajax
        // event.
        int editrowindex = getComponentIDIndex(ev.getComponent().getClientId());
        logger.debug("" + detailname + " edit row >> " + editrowindex + " " + ev.getComponent().getClientId());
        // New rows stay "N"; every other row becomes "E", including rows already "E" or unchanged
        // "".
        if (!this.listdetailrow.get(editrowindex).getRowstatus().equals("N")) {
            this.listdetailrow.get(editrowindex).setRowstatus("E");
        }

    }

    /**
     * apply Thai value conversion to every text input under the component, recursively
     * @param idc
     * @param lvl
     * @param bkbp
     */
    private static void getFCUIC(UIComponent idc, int lvl, BKBPageImpl bkbp) {


        // Walks facets and children depth first. Text inputs and text areas are passed to
        // bkbp.convertUIApplyValueThai and not searched further, while every other component is
        // searched recursively; lvl only grows with depth and is not otherwise read.
        Iterator<UIComponent> children = idc.getFacetsAndChildren();
        if (children != null) {
            UIComponent child = null;
            while (children.hasNext()) {
                child = children.next();
                if (!(child instanceof HtmlInputText)&&!(child instanceof HtmlInputTextarea)) {
                    if (child.getFacetsAndChildren() != null) {
                        getFCUIC(child, lvl + 1, bkbp);
                    }

                    continue;
                }
                
                bkbp.convertUIApplyValueThai((UIInput) child);
            }
        }
    }

    @Deprecated
    public static void convertUIAllRowInputThaixx(String cid, BKBPageImpl bkbp) {
    }

    @Deprecated
    public void convertAllRowInputThaiv1(BKBPageImpl bkbp) {

        UIViewRoot uivr = FacesContext.getCurrentInstance().getViewRoot();
        // The table is looked up as parentid:tablename, so both must be set, normally through
        // setFormid and setDetailname.
        UIComponent t1 = uivr.findComponent(this.parentid + ":" + this.tablename);//need parent id and name

        if (t1 == null) {
            logger.debug(this.parentid + ":" + this.tablename + " null");
        } else {
            logger.debug("tb :" + t1.getClientId() + " >> " + bkbp.getClass().getSimpleName() + ", " + uivr.getViewId());
            // The cast assumes the found component is a PrimeFaces DataTable; any other component
            // type throws ClassCastException.
            DataTable dtb = (DataTable) t1;
            for (int i = 0; i < dtb.getRowCount(); i++) {
                // Setting the row index makes the table's input components refer to that row's
                // values while they are walked.
                dtb.setRowIndex(i);
                getFCUIC(dtb, 0, bkbp);
            }
            // Index -1 returns the table to its state outside any row once the loop ends.
            dtb.setRowIndex(-1);

            logger.debug("finish ");
        }
    }

    public void newRow(ActionEvent aev) {
        logger.debug("dtc:" + detailname + " ," + (aev == null ? "null" : aev.getComponent().getClientId()));
        this.selectedidx = -1;
        // The before method's result is ignored here, so it cannot stop a new row from opening.
        callBeforeButton(ROW_NEW);
        this.row = null;
        getRow();
        // Status "N" puts the form into input mode and tells saveRow to keep the row as new.
        this.row.setRowstatus("N");
        callAfterButton(ROW_NEW);
    }

    public void addRow(ActionEvent aev) {
        logger.debug("dtc:" + detailname + " , arf=" + this.addrowatfirst + " , " + aev.getComponent().getClientId());
        if (this.v == null) {
            logger.debug("not validate detail");
        } else {
            if (!runValidate(ROW_ADD)) {
                return;
            }
        }
        if (!callBeforeButton(ROW_ADD)) {
            logger.debug("add abort by exception");
            return;
        }

        List<DetailRow<T>> al = getListdetailrow();
        logger.debug("detail list size :" + al.size());
        // The form row object itself goes into the list without being copied, which is why row is
        // cleared below before the form is reused.
        DetailRow<T> dr = this.row;//new row 
        if (al.isEmpty()) {
            dr.setRowindex(0);//start from 0
            this.listrowindexkey = 0;
        } else {
            listrowindexkey++;
            dr.setRowindex(this.listrowindexkey);//set index to new data row 
        }
        // With addrowatfirst the list shows the newest row first, while rowindex keys still
        // increase; for example keys 0, 1, 2 are listed in the order 2, 1, 0.
        if (addrowatfirst) {
            getListdetailrow().add(0, dr);
        } else {
            getListdetailrow().add(dr);
        }

        callAfterButton(ROW_ADD);
        this.row = null;
        this.selectedrow = null;
        getRow();
        // Only the exact string "1" opens a fresh new row straight after the add.
        if (autonewrow != null && autonewrow.equals("1")) {
            newRow(null);
        }
        selectedidx = -1;
    }

    /**
     * call from fontend as the row select listener
     *
     * @param ev
     */
    public void selectRow(SelectEvent ev) {
        // Called as the row select listener; the data table supplies the selected index.
        logger.debug("dtc:" + detailname + " , " + ev.getComponent().getClientId() + " // " + ev.getObject());
        DataTable dt = (DataTable) ev.getComponent();
        // The index is the row position reported by the data table at the time of the event.
        selectedidx = dt.getRowIndex();
        logger.debug("idx :" + selectedidx + " " + selectedrow);
        callBeforeButton(ROW_SELECTED);
        // The form edits a serialized copy of selectedrow, so the list row stays unchanged until
        // saveRow puts the copy back or cancelRow drops it.
        this.row =deepCopy(selectedrow);//clone
        logger.debug(row.getRowindex() + "/" + row.getRowstatus() + "/" + selectedidx);
        row.setSelected(true);
        
        
        callAfterButton(ROW_SELECTED);
    }

    /**
     * Copies by writing the row to a byte array with Java serialization and reading it back, so
     * DetailRow and its data must be Serializable. On any failure the same object is returned, and
     * edits then change the list row directly.
     */
    public DetailRow<T> deepCopy(DetailRow<T> oldObj) {
        ObjectOutputStream oos = null;
        ObjectInputStream ois = null;
        try {
            ByteArrayOutputStream bos =
                    new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            // serialize and pass the object
            oos.writeObject(oldObj);
            oos.flush();
            ByteArrayInputStream bin =
                    new ByteArrayInputStream(bos.toByteArray());
            ois = new ObjectInputStream(bin);
            // return the new object
            return (DetailRow) ois.readObject();
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            return oldObj;
        } finally {
            try {
                oos.close();
                ois.close();
            } catch (Exception ex) {
                logger.debug(ex.getMessage(), ex);
            }
        }
    }

    public void saveRow(ActionEvent aev) {
        logger.debug("dtc:" + detailname + " ," + (aev == null ? "null" : aev.getComponent().getClientId()));
        if (this.v == null) {
            logger.debug("not validate detail");
        } else {
            if (!runValidate(ROW_EDIT)) {
                return;
            }
        }

        if (!callBeforeButton(ROW_EDIT)) {
            logger.debug("save abort by exception");
            return;
        }


        // A new row stays "N" so it is still treated as an insert; any other row becomes "E".
        if (!this.row.getRowstatus().equals("N")) {
            this.row.setRowstatus("E");
        }
        this.row.setSelected(false);
        //update
        for (int i = 0; i < listdetailrow.size(); i++) {
            if (this.listdetailrow.get(i).getRowindex() == this.row.getRowindex()) {
                this.listdetailrow.set(i, this.row);
                this.selectedrow = this.row;
                break;
            }
        }
        callAfterButton(ROW_EDIT);
        if (this.autoclearrowaftersave) {
            //clear
            this.row = null;
            this.selectedrow = null;
            getRow();
        }
        selectedidx = -1;
    }

    /**
     * Removes the list row whose key equals row's key and uses the same ROW_DELDETAIL mode as
     * deleteDetail, so one validator and one pair of page methods serve both delete paths.
     */
    public void deleteRow(ActionEvent aev) {
        logger.debug("dtc:" + detailname + " ," + (aev == null ? "null" : aev.getComponent().getClientId()));
        if (this.v == null) {
            logger.debug("not validate detail");
        } else {
            if (!runValidate(ROW_DELDETAIL)) {
                return;
            }
        }
        if (!callBeforeButton(ROW_DELDETAIL)) {
            logger.debug("delete abort by exception");
            return;
        }
        DetailRow dr = null;
        int rowint = -1;
        for(int i=0;i<getListdetailrow().size();i++){
            if(listdetailrow.get(i).getRowindex()==row.getRowindex()){
                dr = getListdetailrow().remove(i);
                rowint=i;
                break;
            }
        }
        logger.debug("row :"+row.getRowindex()+" / "+selectedidx+" / rowidx :"+rowint);
        // When no row matches, the method returns after the before method has run but without
        // calling the after method or resetting the form.
        if(dr==null){
            return;
        }
        dr.setDelete(true);
        getListdetailrowdeleted().add(dr);
        // The form row may be a separate copy from selectRow, so it is flagged as deleted too.
        this.row.setDelete(true);
        logger.debug(" size :" + getListdetailrow().size() + " / del :" + this.getListdetailrowdeleted().size());
        callAfterButton(ROW_DELDETAIL);
        deletingidx = -1;
        this.row = null;
        this.selectedrow = null;
        getRow();
        if (autonewrow != null && autonewrow.equals("1")) {
            newRow(null);
        }

        selectedidx = -1;
    }

    public void cancelRow(ActionEvent aev) {
        logger.debug("dtc:" + detailname + " ," + (aev == null ? "null" : aev.getComponent().getClientId()));
        // The before method's result is ignored, and the list is never changed here; after
        // selectRow, edits live only in the copy, so clearing row drops them.
        callBeforeButton(ROW_CANCEL);
        this.row.setSelected(false);
        this.row = null;
        this.selectedrow = null;
        getRow();
        callAfterButton(ROW_CANCEL);
        selectedidx = -1;
    }

    public boolean runValidate(String mode) {
        boolean isok = false;
        // With usereturn true, only a method that returns Boolean true passes. A void method, a
        // null return, a missing method or a thrown exception all count as a failed validation.
        isok = callParentMethod(v, mode, true);
        logger.debug("v :" + v + " =" + isok+" , m:"+mode);

        return isok;

    }

    /**
     * call before button in detail 
     * @param mode
     * @return
     */
    private boolean callBeforeButton(String mode) {
        return callParentMethod(beforebuttonset, mode, false);
    }

    /**
     * call  button in detail  after
     * @param mode
     * @return
     */
    private boolean callAfterButton(String mode) {
        return callParentMethod(afterbuttonset, mode, false);
    }

    /**
     * Returns true when no method is named. With a name but no parentclass it logs an error and
     * returns false. Otherwise it calls the method with the mode and, for the before and after
     * methods, returns true on any successful call whatever the method returns. Any reflection
     * failure returns false.
     */
    private boolean callParentMethod(String methodname, String mode, boolean usereturn) {
        boolean ok = false;
        if (this.parentclass == null) {
            if (methodname == null || methodname.trim().equals("")) {
                ok = true;
            } else {
                logger.error("parentclass is null for :" + methodname);
            }
            return ok;
        }
        if (methodname == null || methodname.trim().equals("")) {
            return true;
        }
        try {
            Object ret = null;
            // getMethod finds only public methods, inherited ones included, so a page method must
            // be public and take exactly one String.
            Method meth = parentclass.getClass().getMethod(methodname, String.class);
            if (this.debug) {
                logger.info("DEBUG: check method :" + parentclass + " / " + methodname + " =" + meth);
            }
            if (meth != null) {
                ret = meth.invoke(parentclass, mode);
            }


            if (usereturn) {
                if (ret instanceof Boolean) {
                    ok = ((Boolean) ret).booleanValue();
                }
            } else {
                ok = true;//nouse return
            }

        } catch (IllegalAccessException ex) {
            Logger.getLogger(DetailTable.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(DetailTable.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(DetailTable.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(DetailTable.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger(DetailTable.class.getName()).log(Level.SEVERE, null, ex);
        }
        return ok;
    }

    public void resetAllRowStatus() {
        // Every row is marked as unchanged; the deleted list is not touched.
        for (DetailRow<T> r : listdetailrow) {
            r.setRowstatus("");
        }
    }
}
