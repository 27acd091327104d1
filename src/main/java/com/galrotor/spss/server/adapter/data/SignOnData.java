package com.galrotor.spss.server.adapter.data;

import org.apache.commons.codec.binary.Base64;

	/**
	 * This class stores user sign-on data.
	 */
	public class SignOnData {

		private String partitionName = null;
		private long partitionId = 0;
		private String userName = null;
		private String userNameBase64 = null;
		private long userId = 0;
		private String userPassword = null;
		private String userPasswordBase64 = null;
		private boolean isAdmin = false;

		public SignOnData() {
		}

		/**
		 * @return the partitionName
		 */
		public String getPartitionName() {
			return partitionName;
		}

		/**
		 * @param partitionName
		 *            the partitionName to set
		 */
		public void setPartitionName(String partitionName) {
			this.partitionName = partitionName;
		}

		/**
		 * @return the partitionId
		 */
		public long getPartitionId() {
			return partitionId;
		}

		/**
		 * @param partitionId
		 *            the partitionId to set
		 */
		public void setPartitionId(long partitionId) {
			this.partitionId = partitionId;
		}

		/**
		 * @return the userName
		 */
		public String getUserName() {
			return this.userName; 
		}

		/**
		 * @return the userNameBase64
		 */
		public String getUserNameBase64() {
			return this.userNameBase64; 
		}

		/**
		 * @param userName
		 *            the userName to set
		 */
		public void setUserName(String userName) {
			setUserNameRaw(userName);
			setUserNameBase64(encodeBase64(userName));
		}

		/**
		 * @param userName
		 */
		private void setUserNameRaw(String userName) {
			this.userName = userName;
		}
 
		/**
		 * @param encodeBase64
		 */
		private void setUserNameBase64(String encodeBase64) {
			setUserNameBase64Raw(encodeBase64);
			setUserNameRaw(decodeBase64(encodeBase64));
		} 

		/**
		 * @param userNameBase64
		 *            the userNameBase64 to set
		 */
		public void setUserNameBase64Raw(String userNameBase64) {
			this.userNameBase64 = userNameBase64;
		}

		/**
		 * @return the userId
		 */
		public long getUserId() {
			return userId;
		}

		/**
		 * @param userId
		 *            the userId to set
		 */
		public void setUserId(long userId) {
			this.userId = userId;
		}

		/**
		 * @return the userPassword
		 */
		public String getUserPassword() {
			return userPassword;
		}

		/**
		 * @param userPassword
		 *            the userPassword to set
		 */
		public void setUserPassword(String userPassword) {
			setUserPasswordRaw(userPassword);
			setUserPasswordBase64(encodeBase64(userPassword));
		}

		/**
		 * @param userPassword
		 */
		private void setUserPasswordRaw(String userPassword) {
			this.userPassword = userPassword;
		}

		/**
		 * @return the isAdmin
		 */
		public boolean isAdmin() {
			return isAdmin;
		}

		/**
		 * @param isAdmin
		 *            the isAdmin to set
		 */
		public void setAdmin(boolean isAdmin) {
			this.isAdmin = isAdmin;
		}

		/**
		 * @return the userPasswordBase64
		 */
		public String getUserPasswordBase64() {
			return userPasswordBase64;
		}

		/**
		 * @param userPasswordBase64
		 *            the userPasswordBase64 to set
		 */
		public void setUserPasswordBase64(String userPasswordBase64) {
			setUserPasswordBase64Raw(userPasswordBase64);
			setUserPasswordRaw(decodeBase64(userPasswordBase64));
		}

		/**
		 * @param userPasswordBase64
		 */
		private void setUserPasswordBase64Raw(String userPasswordBase64) {
			this.userPasswordBase64 = userPasswordBase64;
		}
		
		private String encodeBase64 (String inputStr){
			String result = null; 
			if (inputStr != null){
				Base64 encoder = new Base64();
				byte[] encBytes = encoder.encode(inputStr.getBytes());
				result = new String(encBytes);
			}
			return result;
		}
		
		private String decodeBase64 (String inputStr){
			String result = null;  
			if (inputStr != null){
				Base64 decoder = new Base64();
				byte[] decBytes = decoder.decode(inputStr.getBytes());
				result = new String(decBytes);
			}
			return result;
		}	
		
	}
