/*
 * DAO bean for one row of a form property table; each row stores one named property value together
 * with form, activity instance, process instance, user and last-change time. Each setter reports
 * the old and new value through firePropertyChange before storing the new one. setupFields binds
 * each property to its column and makes propertyId the key.
 */
package net.symevan.common.propertydb.dao;

import java.util.Date;

import net.symevan.j2ee.dao.DAO;
import net.symevan.j2ee.dao.DAOException;

/**
 * 表单属性表:一行为表单数据的一个属性
 */
public class MapDaoDataDAO extends DAO {

	/** 默认属性表 */
	public static final String DEFAULT_TABLENAME = "BPM_PROPERFROM_DATE";

	/**
	 * Key property, bound to PROPERTY_ID in setupFields.
	 */
	private String propertyId;

	private String activityInstId;

	private String propname;

	private String propvalue;

	private String propclass;

	private String formId;

	/**
	 * Bound to PARENTPROP_ID.
	 */
	private String parentpropId;

	/**
	 * The only Integer property, bound to ISEXTENSION.
	 */
	private Integer isextension;

	private String caninstantiate;

	private String processInstId;

	private String userId;

	/**
	 * A java.util.Date, bound to LASTDATE.
	 */
	private Date lastDate;

	public MapDaoDataDAO() {
		// Passing null selects BPM_PROPERFROM_DATE.
		this(null);
	}

	public MapDaoDataDAO(String tableName) {
		setTableName(tableName == null ? DEFAULT_TABLENAME : tableName);
	}

	public String getPropertyId() {
		return propertyId;
	}

	public String getActivityInstId() {
		return activityInstId;
	}

	public String getPropname() {
		return propname;
	}

	public String getPropvalue() {
		return propvalue;
	}

	public String getPropclass() {
		return propclass;
	}

	public String getFormId() {
		return formId;
	}

	public String getParentpropId() {
		return parentpropId;
	}

	public Integer getIsextension() {
		return isextension;
	}

	public String getCaninstantiate() {
		return caninstantiate;
	}

	public String getProcessInstId() {
		return processInstId;
	}

	public String getUserId() {
		return userId;
	}

	public Date getLastDate() {
		return lastDate;
	}

	public void setPropertyId(String propertyId) {
		// firePropertyChange runs before the assignment, so it still passes the previous value as
		// the old one; every setter below keeps this order.
		firePropertyChange("propertyId", this.propertyId, propertyId);
		this.propertyId = propertyId;
	}

	public void setActivityInstId(String activityInstId) {
		firePropertyChange("activityInstId", this.activityInstId, activityInstId);
		this.activityInstId = activityInstId;
	}

	public void setPropname(String propname) {
		firePropertyChange("propname", this.propname, propname);
		this.propname = propname;
	}

	public void setPropvalue(String propvalue) {
		firePropertyChange("propvalue", this.propvalue, propvalue);
		this.propvalue = propvalue;
	}

	public void setPropclass(String propclass) {
		firePropertyChange("propclass", this.propclass, propclass);
		this.propclass = propclass;
	}

	public void setFormId(String formId) {
		firePropertyChange("formId", this.formId, formId);
		this.formId = formId;
	}

	public void setParentpropId(String parentpropId) {
		firePropertyChange("parentpropId", this.parentpropId, parentpropId);
		this.parentpropId = parentpropId;
	}

	public void setIsextension(Integer isextension) {
		firePropertyChange("isextension", this.isextension, isextension);
		this.isextension = isextension;
	}

	public void setCaninstantiate(String caninstantiate) {
		firePropertyChange("caninstantiate", this.caninstantiate, caninstantiate);
		this.caninstantiate = caninstantiate;
	}

	public void setProcessInstId(String processInstId) {
		firePropertyChange("processInstId", this.processInstId, processInstId);
		this.processInstId = processInstId;
	}

	public void setUserId(String userId) {
		firePropertyChange("userId", this.userId, userId);
		this.userId = userId;
	}

	public void setLastDate(Date lastDate) {
		firePropertyChange("lastDate", this.lastDate, lastDate);
		this.lastDate = lastDate;
	}

	protected void setupFields() throws DAOException {
		// Each first argument is the property name that the matching setter passes to
		// firePropertyChange; the second is its column, so processInstId maps to PROCESSINSTID.
		addField("propertyId", "PROPERTY_ID");
		addField("activityInstId", "ACTIVITYINSTID");
		addField("propname", "PROPNAME");
		addField("propvalue", "PROPVALUE");
		addField("propclass", "PROPCLASS");
		addField("formId", "FORMID");
		addField("parentpropId", "PARENTPROP_ID");
		addField("isextension", "ISEXTENSION");
		addField("caninstantiate", "CANINSTANTIATE");
		addField("processInstId", "PROCESSINSTID");
		addField("userId", "USERID");
		addField("lastDate", "LASTDATE");
		// Sets the default table here as well, whatever name was passed to the constructor.
		setTableName(DEFAULT_TABLENAME);
		// propertyId alone forms the key, so each row is identified by its PROPERTY_ID.
		addKey("propertyId");
	}
}
