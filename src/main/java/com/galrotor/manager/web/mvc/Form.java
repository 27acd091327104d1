package com.galrotor.manager.web.mvc;

import com.galrotor.afc.utils.JavascriptUtil;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.context.NoSuchMessageException;
import org.springframework.web.servlet.support.RequestContext;

/**
 * Parent for all Form objects.<p>
 */
public class Form implements Serializable {

	private static final Logger logger = Logger.getLogger (Form.class);

   private static final long serialVersionUID = 7L;

	/**
	 * Name of the request parameter that identifies a form.
	 */
	public static final String PARM_FORM = "formName";

	/**
	 * Message
	 */
	protected String _message;

	/**
	 * Cancel URL
	 */
	protected String _cancelURL = "";

	protected HttpServletRequest request;


	/**
	 * @return the request
	 */
	public HttpServletRequest getRequest() {
		return this.request;
	}

	/**
	 * @param request the request to set
	 */
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * Set cancel URL
	 * @param cancelURL
	 */
	public void setCancelURL(String cancelURL) {
		this._cancelURL = cancelURL;
	}

	/**
	 * Get cancel URL
	 * @return the cancelURL
	 */
	public String getCancelURL() {
		return this._cancelURL;
	}

	/**
	 * Set foward Messsage.
	 * @param message message to set
	 */
	public void setMessage(
			String message) {
		this._message = message;
	}

	/**
	 * Get forward Message.
	 * @return message
	 */
	public String getMessage() {
		return this._message;
	}

	/**
	 * Get alert message.
	 * @return alert message
	 */
	public String getAlertMessage() {
		return JavascriptUtil.convertToDialogSafe(getMessage());
	}


	/**
	 * 建立傳入備考內容。<p/>
	 *
	 * <p>
	 * 先以子類別名稱為前綴查詢訊息，找不到時改以 Form 類別名稱為前綴查詢，
	 * 仍找不到時回傳 key 本身。
	 * </p>
	 *
	 * @param key 代表備考訊息之KEY值
	 * @return 備考訊息內容
	 */
	public String createMsg(String key) {
		return createMsg(key, (Object[]) null);
	}


	/**
	 * 建立傳入備考內容。<p/>
	 *
	 * <p>
	 * 先以子類別名稱為前綴查詢訊息，找不到時改以 Form 類別名稱為前綴查詢，
	 * 仍找不到時回傳 key 本身。
	 * </p>
	 *
	 * @param key 代表備考訊息之KEY值
	 * @param arg0 用於應付備考訊息內有{0}替代之參數需求
	 * @return 備考訊息內容
	 */
	public String createMsg(String key, String arg0) {
		return createMsg(key, new Object[] {arg0});
	}


	/**
	 * 建立傳入備考內容。<p/>
	 *
	 * <p>
	 * 先以子類別名稱為前綴查詢訊息，找不到時改以 Form 類別名稱為前綴查詢，
	 * 仍找不到時回傳 key 本身。
	 * </p>
	 *
	 * @param key 代表備考訊息之KEY值
	 * @param args 用於應付備考訊息內有{0}以及{1}替代之參數需求
	 * @return 備考訊息內容
	 */
	public String createMsg(String key, Object[] args) {
		String resKey = this.getClass().getName() + "." + key;
		String msg = null;
		try {
			msg = new RequestContext(request).getMessage(resKey, args);
		} catch (NoSuchMessageException e) {
			//可能是定義於Form.class
			resKey = Form.class.getName() + "." + key;
			try {
				msg = new RequestContext(request).getMessage(resKey, args);
			} catch (NoSuchMessageException ex) {
				//最後，代表沒有備考訊息
				msg = key;
			}
		}
		return msg;
	}



}
