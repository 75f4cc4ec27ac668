/*
 * Builds a multipart/form-data body for a Volley string request from text fields and byte-array
 * files added before the request is queued. addParams and addFile pack each key with its value or
 * filename into one string, joined by the boundary and a "--" marker. getBody splits them apart
 * again and writes the text parts in insertion order, then the file parts, then the closing
 * boundary line.
 */
package com.belnelia.app.carsharing.custom;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardMultipartUploadRequest extends StringRequest {

	/**
	 * Used inside the body and, without the leading two hyphens, in the Content-Type header; each
	 * part's delimiter line is "--" plus this value.
	 */
	private String BOUNDARY = "-----dreamfly";
	private String TWOHYPHENS = "--";
	private String LINEEND = "\r\n";
	private String ENCODINGTYPE = "utf-8";
	private String FILETYPE = "application/octet-stream";

	// 文本参数
	private List<String> txtParamList = new ArrayList<String>();

	// String拼上filed+filename作为key,byte[]作为value
	private Map<String, byte[]> fileByteMap = new HashMap<String, byte[]>();

	public StandardMultipartUploadRequest(int method, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public StandardMultipartUploadRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] result = null;

		try {
			for (String txtValue : txtParamList) {
				// For a stored "a-----dreamfly--b" the split gives "a" and "--b", and
				// getRealString turns the second piece into "b".
				String key = txtValue.split(BOUNDARY)[0];
				String value = getRealString(txtValue.split(BOUNDARY)[1]);
				out.write(getTxtParamBody(key, value));
			}
			// Files come out in HashMap order, not the order they were added.
			for (String keyAndFileName : fileByteMap.keySet()) {
				String key = keyAndFileName.split(BOUNDARY)[0];
				String filename = getRealString(keyAndFileName.split(BOUNDARY)[1]);
				byte[] file = fileByteMap.get(keyAndFileName);
				out.write(getFileParamBody(key, filename, file));
			}

			String postEnd = TWOHYPHENS + BOUNDARY + TWOHYPHENS + LINEEND;
			out.write(postEnd.getBytes(ENCODINGTYPE));
			out.flush();
			result = out.toByteArray();
			out.close();

		} catch (IOException e) {
			// On an IOException the stack trace is printed and null is returned instead of a body.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return super.getHeaders();
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data;boundary=" + BOUNDARY;
	}

	/**
	 * 这里key值是form标签里的name值
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	private byte[] getTxtParamBody(String key, String value) {
		// Each text part is the delimiter line, a Content-Disposition line, a blank line, the
		// value and a line end; on an encoding failure null is returned.
		StringBuffer buffer = new StringBuffer();
		buffer.append(TWOHYPHENS + BOUNDARY + LINEEND);
		buffer.append("Content-Disposition: form-data; name=\"" + key + "\""
				+ LINEEND);
		buffer.append(LINEEND);
		buffer.append(value);
		buffer.append(LINEEND);
		byte[] result = null;
		try {
			result = buffer.toString().getBytes(ENCODINGTYPE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	private byte[] getFileParamBody(String key, String fileName, byte[] file) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(TWOHYPHENS + BOUNDARY + LINEEND);
		buffer.append("Content-Disposition: form-data; name=\"" + key + "\";"
				+ "filename=\"" + fileName + "\"" + LINEEND);
		buffer.append("Content-Type: " + FILETYPE + "; charset=" + ENCODINGTYPE
				+ LINEEND);
		buffer.append(LINEEND);
		// Stays empty if encoding fails; otherwise it is sized exactly for the header, the file
		// bytes and the trailing line end, copied in that order.
		byte[] result = new byte[0];
		try {
			byte[] end = LINEEND.getBytes(ENCODINGTYPE);
			byte[] txtHead = buffer.toString().getBytes(ENCODINGTYPE);
			result = new byte[txtHead.length + file.length + end.length];
			System.arraycopy(txtHead, 0, result, 0, txtHead.length);
			System.arraycopy(file, 0, result, txtHead.length, file.length);
			System.arraycopy(end, 0, result, txtHead.length + file.length,
					end.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 对外提供的添加文本参数接口,添加完后就能放入Request队列发送
	 * 
	 * @param key
	 *            字段名
	 * @param value
	 *            字段值
	 */
	public void addParams(String key, String value) {
		// A null or empty key is ignored; a null value is sent as an empty string.
		if (key == null || key.length() == 0) {
			return;
		}
		if (value == null) {
			value = "";
		}
		// The "--" after the boundary keeps a second piece after splitting even when value is
		// empty, because split drops only trailing empty strings.
		txtParamList.add(key + BOUNDARY + TWOHYPHENS + value);
	}

	/**
	 * 对外提供的添加文件参数接口
	 * 
	 * @param key
	 *            文件对应的key值
	 * @param filename
	 *            文件名
	 * @param file
	 *            byte数组
	 */
	public void addFile(String key, String filename, byte[] file) {
		if (key == null || key.length() == 0) {
			return;
		}
		if (filename == null) {
			filename = "";
		}
		// Adding the same key and filename again replaces the earlier bytes.
		fileByteMap.put(key + BOUNDARY + TWOHYPHENS + filename, file);
	}

	/**
	 * 去掉开头的"--"分隔符
	 * 
	 * @param src
	 *            要处理的字符串
	 * @return 返回处理完的字符串
	 */
	private String getRealString(String src) {
		String result = "";
		try {
			// Strips the two leading hyphens; a shorter or null input yields an empty string
			// through the caught exception.
			result = src.substring(TWOHYPHENS.length(), src.length());
		} catch (Exception e) {
		}
		return result;
	}

}
