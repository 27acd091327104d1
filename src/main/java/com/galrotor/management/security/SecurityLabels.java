/*
 * Looks up localized names and descriptions for the owner and folder-owner standard roles by
 * message key.
 */
package com.galrotor.management.security;

import com.galrotor.afc.utils.i18n.I18nUtility;

public class SecurityLabels
{ 
	/**
	 * Class initialization runs this before any getter, so the bundle is always registered before
	 * its keys are looked up.
	 */
	static
	{
		I18nUtility.addMessageBundles(
			"resourcebundles/securityLabels");
    };

	protected SecurityLabels() {}
	//
	//	Message getters
	//
	public static final String getRoleName_Owner()
	{
		return I18nUtility.createMsg(
			"security.stdrole.owner.name").toString();
	}
	
	public static final String getRoleDesc_Owner()
	{
		return I18nUtility.createMsg(
			"security.stdrole.owner.desc").toString();
	}
	
	public static final String getRoleName_FolderOwner()
	{
		return I18nUtility.createMsg(
			"security.stdrole.folderowner.name").toString();
	}
	
	public static final String getRoleDesc_FolderOwner()
	{
		return I18nUtility.createMsg(
			"security.stdrole.folderowner.desc").toString();
	}
}
