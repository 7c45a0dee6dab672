package com.library.android.ui.browser.model;

/**
 * 二维码扫码请求模型</p>
 * 
 */
public class QrScanRequest extends JsCallRequest {

	/**单个扫码*/
	public static final String SCAN_TYPE_SINGLE = "scanTypeSingle";
	/**多个扫码*/
	public static final String SCAN_TYPE_MULTI = "scanTypeMulti";
	/**
	 * Intent extra keys under which qRCodeScan hands scanType and resultArray to CaptureActivity;
	 * scanType holds SCAN_TYPE_SINGLE or SCAN_TYPE_MULTI.
	 */
	public static final String SCAN_TYPE = "scanType";
	public static final String RESULT_ARRAY_NAME = "resultArrayName";
	/**
	 * 扫码类型</p>
	 * single || multi
	 */
	private String scanType;
	
	/**
	 * For multi scans, the name under which the result array is returned; it goes to the scan
	 * screen under RESULT_ARRAY_NAME.
	 */
	private String resultArray;
	
	

	public String getScanType() {
		return scanType;
	}

	public String getResultArray() {
		return resultArray;
	}

	public void setResultArray(String resultArray) {
		this.resultArray = resultArray;
	}

	public void setScanType(String scanType) {
		this.scanType = scanType;
	}
	
	
}
