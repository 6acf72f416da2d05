package com.milerel.kclientlibv40;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CMyFormDlg extends Activity {
	String[] cachedValues;
	int[] widths;
	int[] heights;
	double[] doubleSlots;
	double[] doubleValues;
	Runnable pendingAction;
	CMyFormDlg parentForm;
	PageControlsLoader controlList;
	volatile boolean done;
	SqlExpressionBuilder helper;
	boolean canRotate;
	boolean canZoom;
	boolean canScroll;
	volatile DataCursor currentRunState;
	volatile DataRecord currentContext;
	volatile Object completionLock;
	final Handler uiHandler;

	void applyControlText(ActionParams actionParams) {
		Tokenizer toks = new Tokenizer(getItemText(actionParams), fieldDelimiter);
		String objectId = Utils.concat("CTRL(", toks.nextToken(), ")");
		int left = scalePixelsForPlane(Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams))), 1);
		int top = scalePixelsForPlane(Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams))), 2);
		int width = scalePixelsForPlane(Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams))), 1);
		int height = scalePixelsForPlane(Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams))), 2);
		String text = formatValue(toks.nextToken(), getRecord(actionParams));

		int id = Utils.parseInt(objectId);
		ControlView ctrl = controlList.findItemById(id);
		if (ctrl != null) {
			Utils.postTask(true, uiHandler, new ControlRemoveTask(this, ctrl,
					text, left, top, width, height));
		}
	}

	void applyBarcodeConfig(ActionParams actionParams) {
		int position = 0;
		Tokenizer toks = new Tokenizer(getItemText(actionParams), fieldDelimiter);
		String objectId = Utils.concat("CTRL(", toks.nextToken(), ")");
		int mode = Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams)));
		int argInt;
		String text;
		String formatTxt;
		int typeIndex;
		String labelSpecTxt;
		String arg;
		if (mode == 2) {
			arg = formatValue(toks.nextToken(), getRecord(actionParams));
			formatTxt = formatValueCompact(toks.nextToken(), getRecord(actionParams));
			argInt = Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams)));
			position = Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams)));
			labelSpecTxt = formatValue(toks.nextToken(), getRecord(actionParams));
			text = "";
			typeIndex = 1;
		} else if (mode == 3) {
			typeIndex = Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams)));
			labelSpecTxt = "";
			text = "";
			formatTxt = "";
			arg = "";
			argInt = 0;
		} else {
			text = formatValue(toks.nextToken(), getRecord(actionParams));
			formatTxt = "";
			typeIndex = 1;
			labelSpecTxt = "";
			arg = "";
			argInt = 0;
		}
		int id = Utils.parseInt(objectId);
		ControlView ctrl = controlList.findItemById(id);
		if (ctrl != null) {
			if (mode == 2) {
				ctrl.configure(arg, Utils.parseInt(formatTxt), argInt, position, Utils.unquote(labelSpecTxt));
			} else if (mode == 3) {
				ctrl.setupForPlacement(typeIndex);
			} else {
				ctrl.setText(Utils.unquote(text));
			}
		}
	}

	void submitControlData(ActionParams actionParams) {
		Tokenizer toks = new Tokenizer(getItemText(actionParams), fieldDelimiter);
		String objectId = Utils.concat("CTRL(", toks.nextToken(), ")");
		int left = scalePixelsForPlane(Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams))), 1);
		int top = scalePixelsForPlane(Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams))), 2);
		int width = scalePixelsForPlane(Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams))), 1);
		int height = scalePixelsForPlane(Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams))), 2);
		String options = formatValueCompact(toks.nextToken(), getRecord(actionParams));
		int mode = Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams)));
		String fileSpec = Utils.toPath(formatValue(toks.nextToken(), getRecord(actionParams)));
		int okVal = Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams)));
		String labelSpecTxt = formatValue(toks.nextToken(), getRecord(actionParams));
		int id = Utils.parseInt(objectId);
		ControlView ctrl = controlList.findItemById(id);
		if (ctrl != null) {
			ResultBinder binder = new ResultBinder("");
			Utils.postTask(true, uiHandler, new ComputeResultTask(this, binder, ctrl, left, top, width, height,
					options, fileSpec, mode, okVal, labelSpecTxt));
			if (!binder.result.equals("")) {
				CDadosCarregados.failAction(getItemStyle(actionParams), -14, binder.result, "1.601", actionParams.code);
				return;
			}
		}
		CDadosCarregados.finishAction(getItemStyle(actionParams));
	}

	void setControlEnabled(ActionParams actionParams) {
		Tokenizer toks = new Tokenizer(getItemText(actionParams),
				fieldDelimiter);
		String objectId = Utils.concat("CTRL(", toks.nextToken(), ")");
		String var = toks.nextToken();
		int id = Utils.parseInt(objectId);
		ControlView ctrl = controlList.findItemById(id);
		if (ctrl != null)
			setFieldValue(var,
					ctrl.options.enabled ? "1" : "0", false, false,
					getRecord(actionParams));
	}

	void openInputDialog(ActionParams actionParams) {
		Tokenizer toks = new Tokenizer(getItemText(actionParams),
				fieldDelimiter);
		int dialogType = Utils.parseInt(toks.nextToken());
		String minValue = toks.nextToken();
		String maxValue = toks.nextToken();
		String inputMask = toks.nextToken();
		String containerVar = toks.nextToken();
		int passwordVal = Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams)));
		int capsMode = Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams)));
		int focusTypeVal = Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams)));
		int xRatioPercent = Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams)));
		int yRatioPercent = Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams)));
		int allowNegative = Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams)));
		String inputDef = formatValue(toks.nextToken(), getRecord(actionParams));
		String title = formatValue(toks.nextToken(), getRecord(actionParams));
		int multiLine = Utils.parseInt(formatValueCompact(toks.nextToken(), getRecord(actionParams)));
		// Current value of the destination: a control, a global, local or task variable
		String currentValue;
		if (Utils.prefix(containerVar, 4).equalsIgnoreCase("CTRL")) {
			int controlId = Utils.parseInt(Utils.substring(containerVar, 5, containerVar.length() - 6));
			currentValue = "";
			for (int j = 0; j < controlList.typeTwoCount; j++) {
				if (controlList.typeTwoControls[j].objectId == controlId) {
					FormControl plane = controlList.typeTwoControls[j];
					currentValue = controlList.typeTwoControls[j].getText2();
					if (controlList.typeTwoControls[j].syncText) {
						return;
					}
				}
			}
		} else if (Utils.prefix(containerVar, 3).equalsIgnoreCase("VAR")) {
			int varIndex = Utils.parseInt(Utils.substring(containerVar, 4, containerVar.length() - 5));
			if (varIndex >= 0 && varIndex < 1000) {
				currentValue = getRecord(actionParams).values[varIndex];
			} else {
				currentValue = "";
			}
		} else if (Utils.prefix(containerVar, 4).equalsIgnoreCase("LVAR")) {
			int lvarIndex = Utils.parseInt(Utils.substring(containerVar, 5, containerVar.length() - 6));
			if (lvarIndex >= 0 && lvarIndex < 100) {
				currentValue = cachedValues[lvarIndex];
			} else {
				currentValue = "";
			}
		} else if (Utils.prefix(containerVar, 4).equalsIgnoreCase("TVAR")) {
			int tvarIndex = Utils.parseInt(Utils.substring(containerVar, 5, containerVar.length() - 6));
			if (tvarIndex >= 0 && tvarIndex < 100) {
				currentValue = actionParams.callback.vars[tvarIndex];
			} else {
				currentValue = "";
			}
		} else {
			currentValue = "";
		}

		Intent it;
		if (dialogType == 2) {
			it = new Intent(this, CTeclNum.class);
		} else if (dialogType == 3 || dialogType == 4 || dialogType == 5) {
			it = new Intent(this, CTeclDateTime.class);
		} else {
			it = new Intent(this, CTeclAlNum.class);
		}
		String kbTranslationOk = formatValue(CDadosCarregados.kbOkText, getRecord(actionParams));
		it.putExtra("m_kbTranslationOk", kbTranslationOk);
		String kbTranslationCancel = formatValue(CDadosCarregados.kbCancelText, getRecord(actionParams));
		it.putExtra("m_kbTranslationCancel", kbTranslationCancel);
		String kbTranslationSpace = formatValue(CDadosCarregados.kbSpaceText, getRecord(actionParams));
		it.putExtra("m_kbTranslationSpace", kbTranslationSpace);
		String kbTranslationCapsLock = formatValue(CDadosCarregados.kbCapsLockText, getRecord(actionParams));
		it.putExtra("m_kbTranslationCapsLock", kbTranslationCapsLock);
		String kbTranslationShift = formatValue(CDadosCarregados.kbShiftText, getRecord(actionParams));
		it.putExtra("m_kbTranslationShift", kbTranslationShift);
		String kbTranslationClear = formatValue(CDadosCarregados.kbClearText, getRecord(actionParams));
		it.putExtra("m_kbTranslationClear", kbTranslationClear);
		String kbTranslationEnter = formatValue(CDadosCarregados.kbEnterText, getRecord(actionParams));
		it.putExtra("m_kbTranslationEnter", kbTranslationEnter);
		it.putExtra("m_title", title);
		it.putExtra("m_type", dialogType);
		String subProjectPrefix = getItemLabel(actionParams);
		it.putExtra("subProjectPrefix", subProjectPrefix);
		done = false;
		currentContext = getRecord(actionParams);
		currentRunState = getItemStyle(actionParams);
		if (dialogType == 2) {
			it.putExtra("m_password", passwordVal == 1);
			if (inputMask.equals("")) {
				it.putExtra("m_inteiro", false);
				it.putExtra("m_maxDecimais", 6);
			} else {
				int max = Utils.parseInt(formatValueCompact(inputMask, getRecord(actionParams)));
				it.putExtra("m_inteiro", max == 0);
				it.putExtra("m_maxDecimais", max);
			}

			it.putExtra("m_valor", currentValue);
			it.putExtra("m_xRatio", xRatioPercent / 100.0);
			it.putExtra("m_yRatio", yRatioPercent / 100.0);
			it.putExtra("m_allowNegative", allowNegative == 1);
			if (!minValue.equals("")) {
				it.putExtra("m_minVal", formatValueCompact(minValue, getRecord(actionParams)));
			} else {
				it.putExtra("m_minVal", "");
			}

			if (!maxValue.equals("")) {
				it.putExtra("m_maxVal", formatValueCompact(maxValue, getRecord(actionParams)));
			} else {
				it.putExtra("m_maxVal", "");
			}

			it.putExtra("destination", containerVar);
			it.putExtra("setFocus", focusTypeVal);
			it.putExtra("actionID", actionParams.code);
			startActivityForResult(it, 6);
		} else if (dialogType == 3 || dialogType == 4 || dialogType == 5) {
			it.putExtra("m_xRatio", xRatioPercent / 100.0);
			it.putExtra("m_yRatio", yRatioPercent / 100.0);
			it.putExtra("m_useDate", dialogType == 3 || dialogType == 5);
			it.putExtra("m_useTime", dialogType == 4 || dialogType == 5);
			if (dialogType == 3) {
				String dateValue = Utils.parseDate(currentValue, inputDef);
				it.putExtra("m_dateVal", dateValue);
			} else if (dialogType == 4) {
				String timeValue = Utils.parseTime(currentValue, inputDef);
				it.putExtra("m_timeVal", timeValue);
			} else {
				String combinedDate = Utils.prefix(Utils.combineDateTime(currentValue, inputDef), 8);
				it.putExtra("m_dateVal", combinedDate);
				String combinedTime = Utils.substring(Utils.combineDateTime(currentValue, inputDef), 8, 6);
				it.putExtra("m_timeVal", combinedTime);
			}

			it.putExtra("m_mask", inputDef);
			it.putExtra("destination", containerVar);
			it.putExtra("setFocus", focusTypeVal);
			it.putExtra("actionID", actionParams.code);
			startActivityForResult(it, 7);
		} else {
			it.putExtra("m_password", passwordVal == 1);
			it.putExtra("m_multiLine", multiLine == 1);
			if (maxValue.equals("")) {
				it.putExtra("m_maxCar", 10000);
			} else {
				it.putExtra("m_maxCar", Utils.parseInt(formatValueCompact(maxValue, getRecord(actionParams))));
			}

			it.putExtra("m_texto", currentValue);
			it.putExtra("m_checkCaps", capsMode == 1 || capsMode == 4);
			it.putExtra("m_checkShift", capsMode == 3 || capsMode == 4);
			it.putExtra("m_xRatio", xRatioPercent / 100.0);
			it.putExtra("m_yRatio", yRatioPercent / 100.0);
			it.putExtra("destination", containerVar);
			it.putExtra("setFocus", focusTypeVal);
			it.putExtra("actionID", actionParams.code);
			startActivityForResult(it, 5);
		}

		// Block until the keyboard activity reports that it has finished
		while (!done) {
			synchronized (completionLock) {
				try {
					completionLock.wait(1000L);
				} catch (InterruptedException ie) {
				}
			}
		}

		currentContext = null;
		currentRunState = null;
	}

	void launchIntent(ActionParams actionParams) {
		Tokenizer toks = new Tokenizer(getItemText(actionParams),
				fieldDelimiter);
		toks.nextToken();
		toks.nextToken();
		toks.nextToken();
		toks.nextToken();
		String action = formatValue(toks.nextToken(), getRecord(actionParams));
		Intent it = new Intent(action);
		String data = formatValue(toks.nextToken(), getRecord(actionParams));
		String type = formatValue(toks.nextToken(), getRecord(actionParams));
		if (data.length() > 0) {
			File f = new File(Utils.toPath(data));
			Uri uri;
			String mime;
			if (f.exists()) {
				uri = Uri.fromFile(f);
				if (type.length() == 0) {
					String extension = Utils.substringAfter(data, 1, '.');
					if (!extension.equals("")) {
						mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
						if (mime == null) {
							String lowerExtension = extension.toLowerCase();
							mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowerExtension);
							if (mime == null) {
								mime = "";
							}
						}
					} else {
						mime = type;
					}
				} else {
					mime = type;
				}
			} else {
				uri = Uri.parse(data);
				mime = type;
			}
			if (mime.length() > 0) {
				it.setDataAndType(uri, mime);
			} else {
				it.setData(uri);
			}
		} else if (type.length() > 0) {
			it.setType(type);
		}

		String extras = toks.nextToken();
		Tokenizer exToks = new Tokenizer(extras, itemDelimiter);
		while (exToks.hasMoreTokens()) {
			Tokenizer prmToks = new Tokenizer(exToks.nextToken(),
					valueDelimiter);
			String name = formatValue(prmToks.nextToken(), getRecord(actionParams));
			int type_ = Utils.parseInt(formatValueCompact(prmToks.nextToken(),
					getRecord(actionParams)));
			if (type_ == 1) {
				it.putExtra(name, Utils.parseInt(formatValueCompact(prmToks.nextToken(),
						getRecord(actionParams))));
			} else if (type_ == 2) {
				it.putExtra(name, Utils.parseLong(formatValueCompact(prmToks.nextToken(),
						getRecord(actionParams))));
			} else if (type_ == 3) {
				it.putExtra(name, (short) Utils.parseInt(formatValueCompact(prmToks.nextToken(),
						getRecord(actionParams))));
			} else if (type_ == 4) {
				it.putExtra(name, Utils.parseInt(formatValueCompact(prmToks.nextToken(),
						getRecord(actionParams))) != 0);
			} else if (type_ == 5) {
				it.putExtra(name, (float) Utils.parseDouble(formatValueCompact(prmToks.nextToken(),
						getRecord(actionParams))));
			} else if (type_ == 6) {
				it.putExtra(name, Utils.parseDouble(formatValueCompact(prmToks.nextToken(),
						getRecord(actionParams))));
			} else if (type_ == 100) {
				String filePath = formatValue(prmToks.nextToken(),
						getRecord(actionParams));
				File f = new File(Utils.toPath(filePath));
				it.putExtra(name, f.exists() ? Uri.fromFile(f) : Uri.parse(filePath));
			} else if (type_ == 101) {
				it.putExtra(name, formatValue(prmToks.nextToken(),
						getRecord(actionParams)));
			} else if (type_ == 102) {
				it.putExtra(name, (CharSequence) formatValue(prmToks.nextToken(),
						getRecord(actionParams)));
			} else if (type_ == 103) {
				String str = formatValue(prmToks.nextToken(),
						getRecord(actionParams));
				it.putExtra(name, str.concat("\u0000").charAt(0));
			} else if (type_ == 104) {
				String str = formatValue(prmToks.nextToken(),
						getRecord(actionParams));
				it.putExtra(name, Utils.toByte(str.concat("\u0000").charAt(0)));
			}
		}

		int waitTime = Utils.parseInt(formatValueCompact(toks.nextToken(),
				getRecord(actionParams)));
		CDadosCarregados.activityResultData = null;
		CDadosCarregados.activityResultReady = false;
		BondResult result = new BondResult(false);
		Utils.postTask(true, uiHandler, new ActivityLaunchTask(this, waitTime,
				it, data, type, extras, action, actionParams, result));
		if (waitTime != 1) {
			CDadosCarregados.finishAction(getItemStyle(actionParams));
		} else {
			while (!CDadosCarregados.activityResultReady) {
				Utils.sleep(250);
			}

			if (!result.success) {
				setFieldValue(toks.nextToken(),
						Utils.toText(CDadosCarregados.activityResultCode.get()), true, false,
						getRecord(actionParams));
				String values = toks.nextToken();
				if (CDadosCarregados.activityResultData != null) {
					Tokenizer resToks = new Tokenizer(values, itemDelimiter);
					while (resToks.hasMoreTokens()) {
						Tokenizer prmToks = new Tokenizer(resToks.nextToken(), valueDelimiter);
						String name = formatValue(prmToks.nextToken(), getRecord(actionParams));
						int type_ = Utils.parseInt(formatValueCompact(prmToks.nextToken(), getRecord(actionParams)));
						String source = prmToks.nextToken();
						if (type_ == 1) {
							setFieldValue(source, Utils.toText(CDadosCarregados.activityResultData.getIntExtra(name, 0)), true, false, getRecord(actionParams));
						} else if (type_ == 2) {
							setFieldValue(source, Utils.toText(CDadosCarregados.activityResultData.getLongExtra(name, 0L)), true, false, getRecord(actionParams));
						} else if (type_ == 3) {
							setFieldValue(source, Utils.toText(CDadosCarregados.activityResultData.getShortExtra(name, (short) 0)), true, false, getRecord(actionParams));
						} else if (type_ == 4) {
							setFieldValue(source, Utils.toText(CDadosCarregados.activityResultData.getBooleanExtra(name, false) ? 1 : 0), true, false, getRecord(actionParams));
						} else if (type_ == 5) {
							setFieldValue(source, Utils.formatFloat(CDadosCarregados.activityResultData.getFloatExtra(name, 0.0F), 15, 6), true, false, getRecord(actionParams));
						} else if (type_ == 6) {
							setFieldValue(source, Utils.formatFloat(CDadosCarregados.activityResultData.getDoubleExtra(name, 0.0D), 15, 6), true, false, getRecord(actionParams));
						} else if (type_ == 100) {
							String value = CDadosCarregados.activityResultData.getStringExtra(name);
							if (value == null) {
								value = "";
							}
							setFieldValue(source, value, true, true, getRecord(actionParams));
						} else if (type_ == 101) {
							String value = CDadosCarregados.activityResultData.getStringExtra(name);
							if (value == null) {
								value = "";
							}
							setFieldValue(source, value, true, true, getRecord(actionParams));
						} else if (type_ == 102) {
							CharSequence seq = CDadosCarregados.activityResultData.getCharSequenceExtra(name);
							setFieldValue(source, seq == null ? "" : seq.toString(),
									true, true, getRecord(actionParams));
						} else if (type_ == 103) {
							char c = CDadosCarregados.activityResultData.getCharExtra(name, '\u0000');
							String value = String.valueOf(c);
							setFieldValue(source, value, true, true, getRecord(actionParams));
						} else if (type_ == 104) {
							byte b = CDadosCarregados.activityResultData.getByteExtra(name, (byte) 0);
							String value = String.valueOf(b);
							setFieldValue(source, value, true, true, getRecord(actionParams));
						}
					}
				}

				CDadosCarregados.finishAction(getItemStyle(actionParams));
			}
		}

	}

	void captureMedia(ActionParams actionParams) {
		Tokenizer toks = new Tokenizer(getItemText(actionParams),
				fieldDelimiter);
		String mediaType = formatValueCompact(toks.nextToken(), getRecord(actionParams));
		formatValueCompact(toks.nextToken(), getRecord(actionParams));
		String videoLimit = formatValueCompact(toks.nextToken(), getRecord(actionParams));
		String videoQuality = formatValueCompact(toks.nextToken(), getRecord(actionParams));
		formatValueCompact(toks.nextToken(), getRecord(actionParams));
		formatValueCompact(toks.nextToken(), getRecord(actionParams));
		String path = Utils.toPath(formatValue(toks.nextToken(), getRecord(actionParams)));
		String name = Utils.toPath(formatValue(toks.nextToken(), getRecord(actionParams)));
		formatValue(toks.nextToken(), getRecord(actionParams));
		String variable = toks.nextToken();
		CDadosCarregados.mediaCaptureState.set(0);
		if (Utils.parseInt(mediaType) == 2 || Utils.parseInt(mediaType) == 3) {
			if (!Utils.hasActivity(this, "android.media.action.VIDEO_CAPTURE")) {
				CDadosCarregados.failAction(getItemStyle(actionParams), -1,
						"No application found for taking videos!",
						"1.1751", actionParams.code);
				return;
			}
			File tmpFile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Ktmp_videoK");
			tmpFile.delete();
			boolean stopThread = CDadosCarregados.scanService.isRunning();
			if (stopThread) {
				CDadosCarregados.scanService.stop();
			}

			Utils.postTask(true, uiHandler, new VideoCaptureTask(this, videoLimit, videoQuality, tmpFile));
			while (CDadosCarregados.mediaCaptureState.get() == 0) {
				Utils.sleep(250);
			}

			if (stopThread) {
				CDadosCarregados.scanService.start(this);
			}

			if (CDadosCarregados.mediaCaptureState.get() == -1) {
				CDadosCarregados.failAction(getItemStyle(actionParams), -1,
						"User canceled video!", "1.729", actionParams.code);
			} else {
				String fileName = Utils.withSeparator(path, false) + name;
				try {
					FileInputStream fIn = new FileInputStream(tmpFile);
					File finalFile = new File(fileName);
					if (finalFile.exists()) {
						CDadosCarregados.failAction(getItemStyle(actionParams), -1,
								"Target file already exists!", "1.1753",
								actionParams.code);
						return;
					}

					FileOutputStream fOut = new FileOutputStream(finalFile);
					byte[] buffer = new byte[1024];
					int len1 = 0;
					while ((len1 = fIn.read(buffer)) > 0) {
						fOut.write(buffer, 0, len1);
					}

					fIn.close();
					fOut.close();
				} catch (Exception ex) {
					CDadosCarregados
							.failAction(getItemStyle(actionParams), -1,
									"Error copying video to final destination!\r\n" + ex.getMessage(), "1.1752", actionParams.code);
					return;
				}

				setFieldValue(variable, fileName, true, true, getRecord(actionParams));
				CDadosCarregados.finishAction(getItemStyle(actionParams));
			}
		} else {
			if (!Utils.hasActivity(this, "android.media.action.IMAGE_CAPTURE")) {
				CDadosCarregados
						.failAction(getItemStyle(actionParams), -1, "No application found for taking photos!", "1.1583", actionParams.code);
				return;
			}

			File tmpFile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Ktmp_imageK");
			tmpFile.delete();
			boolean stopThread = CDadosCarregados.scanService.isRunning();
			if (stopThread) {
				CDadosCarregados.scanService.stop();
			}

			Utils.postTask(true, uiHandler, new ImageCaptureTask(this, tmpFile));
			while (CDadosCarregados.mediaCaptureState.get() == 0) {
				Utils.sleep(250);
			}

			if (stopThread) {
				CDadosCarregados.scanService.start(this);
			}

			if (CDadosCarregados.mediaCaptureState.get() == -1) {
				CDadosCarregados.failAction(getItemStyle(actionParams), -1,
						"User canceled photo!", "1.728", actionParams.code);
			} else {
				String fileName = Utils.withSeparator(path, false) + name;
				try {
					FileInputStream fIn = new FileInputStream(tmpFile);
					File finalFile = new File(fileName);
					if (finalFile.exists()) {
						CDadosCarregados.failAction(getItemStyle(actionParams), -1,
								"Target file already exists!", "1.1754",
								actionParams.code);
						return;
					}

					FileOutputStream fOut = new FileOutputStream(finalFile);
					byte[] buffer = new byte[1024];
					int len1 = 0;
					while ((len1 = fIn.read(buffer)) > 0) {
						fOut.write(buffer, 0, len1);
					}

					fIn.close();
					fOut.close();
					tmpFile.delete();
				} catch (Exception ex) {
					CDadosCarregados
							.failAction(getItemStyle(actionParams), -1,
									"Error copying image to final destination!\r\n" + ex.getMessage(), "1.1750", actionParams.code);
					return;
				}

				setFieldValue(variable, fileName, true, true, getRecord(actionParams));
				CDadosCarregados.finishAction(getItemStyle(actionParams));
			}
		}

	}

	static final String fieldDelimiter = CDadosCarregados.fieldSeparator;
	static final String itemDelimiter = CDadosCarregados.itemSeparator;
	static final String valueDelimiter = CDadosCarregados.valueSeparator;

}
