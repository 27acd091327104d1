package com.galrotor.platform.dashboard.dto;

import com.galrotor.platform.dashboard.util.DashboardConstants;
import com.galrotor.platform.dashboard.util.DashboardViewHelper;

import java.io.Serializable;
import java.util.Date;

/**
 * This class is a dto object for portlet
 * 
 *
 */
public class PortletDTO implements Serializable, Comparable<PortletDTO>{

	private static final long serialVersionUID = -7678497841583547117L;

	private Long createBy;

	private Date createDate;
	
	private Long updateBy;

	private String displayName;

	private Long id;

	private Long dashboardId;

	private Long portletId;

	private String name;

	/**
	 * Description starts as an empty string rather than null. Other Strings start as null.
	 */
	private String description="";

	private int systemDefined;

	private Long partitionId;

	private Integer status;

	private String systemPortletRef;

	private String applicationName;
	
	// here start additional fields for iframe portlet
	private String sourceUrl;

	private Integer relativePathtoContext;

	private Integer authenticate;

	private Integer authenticationType;

	private Integer formSubmitMethod;

	private String userName;

	private String password;

	private String hiddenVariables;

	private String htmlAttributes;

	// here ends
	
	private long height;
	
	private long width;
	
	private long left;
	
	private long top;
	
	private int portletType;
	
	private long isView;
	
	private String modifiedPortletTitle;
	
	private int dashboardPortletEditPopup;
	
	private boolean assigned;
	
	/**
	 * The value stored here is never read. getDecodeURL always builds its result again from the
	 * other fields.
	 */
	private String decodeURL;
	
	
	private Long PreferanceUserType;
	
	private Long preferanceDashboardPortletType;
	
	private String portletLayoutDetails;
	
	
	/**
	 * @return the decodeURL
	 */
	public String getDecodeURL() {
		// Type 2 portlets and any portlet with a systemPortletRef return sourceUrl as it is.
		// Everything else goes through the IframePortlet.jsp wrapper.
		if (portletType==DashboardConstants.PORTLET_TYPE_CORREMETRICS || systemPortletRef != null ) {
			return sourceUrl;
			
		}else {
			StringBuilder builder = new StringBuilder();			
			String baseURL = DashboardViewHelper.getContextUrl();
			builder.append(baseURL);
			builder.append("/dashboard/jsp/IframePortlet.jsp");
			builder.append("?");	
			builder.append("portletID");
			builder.append("=");	
			// A null id is written as the text "null". sourceUrl is appended as it is, with no
			// encoding.
			builder.append(getId());
			builder.append("&");
			builder.append("portletURL");
			builder.append("=");	
			builder.append(sourceUrl);
			
			return builder.toString();
		}
	}

	/**
	 * @param decodeURL the decodeURL to set
	 */
	public void setDecodeURL(String decodeURL) {
		this.decodeURL = decodeURL;
	}

	/**
	 * @return the assigned
	 */
	public boolean isAssigned() {
		return assigned;
	}

	/**
	 * @param assigned the assigned to set
	 */
	public void setAssigned(boolean assigned) {
		this.assigned = assigned;
	}

	/**
	 * @return the dashboardPortletEditPopup
	 */
	public int getDashboardPortletEditPopup() {
		return dashboardPortletEditPopup;
	}

	/**
	 * @param dashboardPortletEditPopup the dashboardPortletEditPopup to set
	 */
	public void setDashboardPortletEditPopup(int dashboardPortletEditPopup) {
		this.dashboardPortletEditPopup = dashboardPortletEditPopup;
	}

	/**
	 * @return the modifiedPortletTitle
	 */
	public String getModifiedPortletTitle() {
		return modifiedPortletTitle;
	}

	/**
	 * @param modifiedPortletTitle the modifiedPortletTitle to set
	 */
	public void setModifiedPortletTitle(String modifiedPortletTitle) {
		this.modifiedPortletTitle = modifiedPortletTitle;
	}

	/**
	 * @return the isView
	 */
	public long getIsView() {
		return isView;
	}

	/**
	 * @param isView the isView to set
	 */
	public void setIsView(long isView) {
		this.isView = isView;
	}

	/**
	 * @return the portletType
	 */
	public int getPortletType() {
		return portletType;
	}

	/**
	 * @param portletType the portletType to set
	 */
	public void setPortletType(int portletType) {
		this.portletType = portletType;
	}

	/**
	 * @return the createBy
	 */
	public Long getCreateBy() {
		return createBy;
	}

	/**
	 * @param createBy the createBy to set
	 */
	public void setCreateBy(Long createBy) {
		this.createBy = createBy;
	}

	/**
	 * @return the createDate
	 */
	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * @param createDate the createDate to set
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}


	public Long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the systemDefined
	 */
	public int getSystemDefined() {
		return systemDefined;
	}

	/**
	 * @param systemDefined the systemDefined to set
	 */
	public void setSystemDefined(int systemDefined) {
		this.systemDefined = systemDefined;
	}

	/**
	 * @return the partitionId
	 */
	public Long getPartitionId() {
		return partitionId;
	}

	/**
	 * @param partitionId the partitionId to set
	 */
	public void setPartitionId(Long partitionId) {
		this.partitionId = partitionId;
	}

	/**
	 * @return the status
	 */
	public Integer getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * @return the sourceUrl
	 */
	public String getSourceUrl() {
		return sourceUrl;
	}

	/**
	 * @param sourceUrl the sourceUrl to set
	 */
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	/**
	 * @return the relativePathtoContext
	 */
	public Integer getRelativePathtoContext() {
		return relativePathtoContext;
	}

	/**
	 * @param relativePathtoContext the relativePathtoContext to set
	 */
	public void setRelativePathtoContext(Integer relativePathtoContext) {
		this.relativePathtoContext = relativePathtoContext;
	}

	/**
	 * @return the authenticate
	 */
	public Integer getAuthenticate() {
		return authenticate;
	}

	/**
	 * @param authenticate the authenticate to set
	 */
	public void setAuthenticate(Integer authenticate) {
		this.authenticate = authenticate;
	}

	/**
	 * @return the authenticationType
	 */
	public Integer getAuthenticationType() {
		return authenticationType;
	}

	/**
	 * @param authenticationType the authenticationType to set
	 */
	public void setAuthenticationType(Integer authenticationType) {
		this.authenticationType = authenticationType;
	}

	/**
	 * @return the formSubmitMethod
	 */
	public Integer getFormSubmitMethod() {
		return formSubmitMethod;
	}

	/**
	 * @param formSubmitMethod the formSubmitMethod to set
	 */
	public void setFormSubmitMethod(Integer formSubmitMethod) {
		this.formSubmitMethod = formSubmitMethod;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the hiddenVariables
	 */
	public String getHiddenVariables() {
		return hiddenVariables;
	}

	/**
	 * @param hiddenVariables the hiddenVariables to set
	 */
	public void setHiddenVariables(String hiddenVariables) {
		this.hiddenVariables = hiddenVariables;
	}

	/**
	 * @return the height
	 */
	public long getHeight() {
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(long height) {
		this.height = height;
	}

	/**
	 * @return the width
	 */
	public long getWidth() {
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(long width) {
		this.width = width;
	}

	/**
	 * @return the left
	 */
	public long getLeft() {
		return left;
	}

	/**
	 * @param left the left to set
	 */
	public void setLeft(long left) {
		this.left = left;
	}

	/**
	 * @return the top
	 */
	public long getTop() {
		return top;
	}

	/**
	 * @param top the top to set
	 */
	public void setTop(long top) {
		this.top = top;
	}

	/**
	 * @return the dashboardId
	 */
	public Long getDashboardId() {
		return dashboardId;
	}

	/**
	 * @param dashboardId the dashboardId to set
	 */
	public void setDashboardId(Long dashboardId) {
		this.dashboardId = dashboardId;
	}

	/**
	 * @return the portletId
	 */
	public Long getPortletId() {
		return portletId;
	}

	/**
	 * @param portletId the portletId to set
	 */
	public void setPortletId(Long portletId) {
		this.portletId = portletId;
	}

	/**
	 * @return the systemPortletRef
	 */
	public String getSystemPortletRef() {
		return systemPortletRef;
	}

	/**
	 * @param systemPortletRef the systemPortletRef to set
	 */
	public void setSystemPortletRef(String systemPortletRef) {
		this.systemPortletRef = systemPortletRef;
	}

	/**
	 * @return the updateBy
	 */
	public Long getUpdateBy() {
		return updateBy;
	}

	/**
	 * @param updateBy the updateBy to set
	 */
	public void setUpdateBy(Long updateBy) {
		this.updateBy = updateBy;
	}

	/**
	 * @return the applicationName
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * @param applicationName the applicationName to set
	 */
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * @return the htmlAttributes
	 */
	public String getHtmlAttributes() {
		return htmlAttributes;
	}

	/**
	 * @param htmlAttributes the htmlAttributes to set
	 */
	public void setHtmlAttributes(String htmlAttributes) {
		this.htmlAttributes = htmlAttributes;
	}

	/**
	 * @return the portletLayoutDetails
	 */
	public String getPortletLayoutDetails() {
		return portletLayoutDetails;
	}

	/**
	 * @param portletLayoutDetails the portletLayoutDetails to set
	 */
	public void setPortletLayoutDetails(String portletLayoutDetails) {
		this.portletLayoutDetails = portletLayoutDetails;
	}

	/**
	 * @return the preferanceDashboardPortletType
	 */
	public Long getPreferanceDashboardPortletType() {
		return preferanceDashboardPortletType;
	}

	/**
	 * @param preferanceDashboardPortletType the preferanceDashboardPortletType to set
	 */
	public void setPreferanceDashboardPortletType(Long preferanceDashboardPortletType) {
		this.preferanceDashboardPortletType = preferanceDashboardPortletType;
	}

	/**
	 * @return the preferanceUserType
	 */
	public Long getPreferanceUserType() {
		return PreferanceUserType;
	}

	/**
	 * @param preferanceUserType the preferanceUserType to set
	 */
	public void setPreferanceUserType(Long preferanceUserType) {
		PreferanceUserType = preferanceUserType;
	}

	/**
	 * Equality is decided by id when both ids are set. When both ids are null it falls back to
	 * portletId, and otherwise to identity.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj!=null){
			if(!(obj instanceof PortletDTO)){
				// An object that is not a PortletDTO falls back to Object.equals, which compares
				// identity.
				return super.equals(obj);
			}
			//casting to PortletDTO.
			final PortletDTO  objDto =  ( PortletDTO) obj; 
			//comparing the two objects by the id.
			if(this.id!=null && objDto.getId()!=null){ 
				return this.id.equals(objDto.getId());
			}else if(this.id==null && objDto.getId()==null && this.portletId!=null) {
				// This is reached when both ids are null. A null portletId
				// on the other object makes the result false.
				return this.portletId.equals(objDto.getPortletId());
			}
			return super.equals(obj);
		}
		return false;
	} 
	
	/**
	 * Uses the same order as equals: id, then portletId, then the identity hash.
	 */
	@Override
	public int hashCode() {
		//returning the hash of the id.
		if(this.id!=null){
			return this.id.hashCode();
		}
		else if(this.portletId!=null){
			return this.portletId.hashCode();
		}
		return super.hashCode();
	}

	/**
	 * Ordering uses displayName only when both sides have one. Otherwise it compares
	 * applicationName.
	 */
	@Override
	public int compareTo(PortletDTO comparePortletDTO) {
		if (this.getDisplayName() != null && comparePortletDTO.getDisplayName() != null) {
			return this.getDisplayName().compareTo(comparePortletDTO.getDisplayName());
		} else {
			// A null applicationName on this object throws NullPointerException, and so does a
			// null argument.
			return this.getApplicationName().compareTo(comparePortletDTO.getApplicationName());
		}
	}
}
