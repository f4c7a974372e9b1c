package com.elviro.annetconsultation.utils;

import android.util.Xml;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultation.bean.ThreeSingle;
import com.elviro.annetconsultation.bean.ThreeSingleForm;
import com.elviro.annetconsultation.bean.dictionary.Anesthesia;
import com.elviro.annetconsultation.bean.dictionary.FrequencyMedication;
import com.elviro.annetconsultation.bean.dictionary.GroupDetails;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static helpers that parse XML response strings into lists or values of
 * beans, using a pull parser.
 */
public class XmlUtil {

	/**
	 * Parses each record element into a PatientBean. A bean is added only when its closing record
	 * tag is read, so a parse failure returns the records finished so far and drops the one in
	 * progress. A null result throws inside the try, which yields an empty list.
	 */
	public static List<PatientBean> parseOutpatientBaseInfo(String result) {
		List<PatientBean> list = new ArrayList<PatientBean>();
		// This placeholder gives fields seen before the first record somewhere to land. It is
		// replaced at every record start and is never added unless a record closes.
		PatientBean patientBean = new PatientBean();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("record".equals(pullParser.getName())) {
						patientBean = new PatientBean();
					} else if ("PHYSICIANID".equals(pullParser.getName())) {
						// nextText() reads the element's text and leaves the parser on that
						// element's end tag, so the next() at the bottom of the loop moves past
						// the element instead of into it.
						patientBean.setDoctorCode(pullParser.nextText());
					} else if ("PATIENTTYPT".equals(pullParser.getName())) {
						String treatType = pullParser.nextText();
						patientBean.setTreatType(treatType);
					} else if ("AGE".equals(pullParser.getName())) {
						// The AGE element carries a birth timestamp, not an age. The raw text is
						// kept as the birthday, and the age is derived from it below.
						String age = pullParser.nextText();
						patientBean.setBirthday(age);
						try {
							// Text without the time part, or in any other layout, throws
							// ParseException. In that case the age is left unset, while the
							// birthday above is still stored.
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss", Locale.US);
							Date birthDate = format.parse(age);
							// Only calendar years are subtracted, and month and day are ignored.
							// Someone born in December and read in January of the next year gets
							// "1" although not yet a year old. getYear() counts from 1900 on both
							// sides, so that offset cancels out.
							int years = new Date().getYear() - birthDate.getYear();
							patientBean.setAge(String.valueOf(years));
						} catch (ParseException e) {
							LogUtil.info("格式化时间异常");
						}
					} else if ("CARDNO".equals(pullParser.getName())) {
						String cardNo = pullParser.nextText();
						patientBean.setPatientNo(cardNo);
					} else if ("BUSINESSNO".equals(pullParser.getName())) {
						String businessno = pullParser.nextText();
						patientBean.setPatientSno(businessno);
					} else if ("BUSINESSNOTYPE".equals(pullParser.getName())) {
						// ignored
					}

					else if ("DEPTCODE".equals(pullParser.getName())) {
						patientBean.setDeptNo(pullParser.nextText());
					} else if ("DEPTNAME".equals(pullParser.getName())) {
						patientBean.setDeptName(pullParser.nextText());
					} else if ("BEGINTIME".equals(pullParser.getName())) {
						patientBean.setPatientStartTime(pullParser.nextText());
					} else if ("ENDTIME".equals(pullParser.getName())) {
						patientBean.setPatientEndTime(pullParser.nextText());
					} else if ("GENDER".equals(pullParser.getName())) {
						String gender = pullParser.nextText();
						// F becomes "2" and M becomes "1". Any other value, including empty text,
						// is stored unchanged.
						if ("F".equals(gender)) {
							patientBean.setGender("2");
						} else if ("M".equals(gender)) {
							patientBean.setGender("1");
						} else {
							patientBean.setGender(gender);
						}
					} else if ("NAME".equals(pullParser.getName())) {
						patientBean.setPatientName(pullParser.nextText());
					} else if ("ISFIRST".equals(pullParser.getName())) {
						patientBean.setIsFirst(pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("record".equals(pullParser.getName())) {
						list.add(patientBean);
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Uses the same record-per-bean scheme as parseOutpatientBaseInfo. Every field is kept as raw
	 * text, so no value can fail conversion. A malformed document still cuts the list short.
	 */
	public static List<FrequencyMedication> parseFrequencyMedication(
			String result) {
		List<FrequencyMedication> list = new ArrayList<FrequencyMedication>();
		FrequencyMedication frequencyMedication = new FrequencyMedication();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("record".equals(pullParser.getName())) {
						frequencyMedication = new FrequencyMedication();
					} else if ("FREQUENCY_CODE".equals(pullParser.getName())) {
						frequencyMedication.setFrequencyCode(pullParser
								.nextText());
					} else if ("FREQUENCY_NAME".equals(pullParser.getName())) {
						frequencyMedication.setFrequencyName(pullParser
								.nextText());
					} else if ("DEPT_CODE".equals(pullParser.getName())) {
						frequencyMedication.setDepartmentCode(pullParser
								.nextText());
					} else if ("FREQUENCY_TIME".equals(pullParser.getName())) {
						frequencyMedication.setFrequencyTime(pullParser
								.nextText());
					} else if ("USAGE_CODE".equals(pullParser.getName())) {
						frequencyMedication.setUsageCode(pullParser.nextText());
					} else if ("USE_NAME".equals(pullParser.getName())) {
						frequencyMedication.setUsageName(pullParser.nextText());
					} else if ("SORT_ID".equals(pullParser.getName())) {
						frequencyMedication.setSortId(pullParser.nextText());
					} else if ("OPER_CODE".equals(pullParser.getName())) {
						frequencyMedication.setOperatorCode(pullParser
								.nextText());
					} else if ("OPER_DATE".equals(pullParser.getName())) {
						frequencyMedication.setOperateTime(pullParser
								.nextText());
					} else if ("ENGLISH_AB".equals(pullParser.getName())) {
						frequencyMedication.setEnglishAB(pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("record".equals(pullParser.getName())) {
						list.add(frequencyMedication);
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Uses the same record-per-bean scheme as parseOutpatientBaseInfo. CODE, NAME and VALID_STATE
	 * are stored as raw text.
	 */
	public static List<Anesthesia> parseAnesthesia(String result) {
		List<Anesthesia> list = new ArrayList<Anesthesia>();
		Anesthesia anesthesia = new Anesthesia();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("record".equals(pullParser.getName())) {
						anesthesia = new Anesthesia();
					} else if ("CODE".equals(pullParser.getName())) {
						anesthesia.setCode(pullParser.nextText());
					} else if ("NAME".equals(pullParser.getName())) {
						anesthesia.setName(pullParser.nextText());
					} else if ("VALID_STATE".equals(pullParser.getName())) {
						anesthesia.setValidState(pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("record".equals(pullParser.getName())) {
						list.add(anesthesia);
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns the text of the first AUTHORITY element at any depth and stops there, ignoring later
	 * ones. A missing element, null input and parse errors all give "", so an empty answer does
	 * not show which case occurred.
	 */
	public static String parseAuthority(String result) {
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("AUTHORITY".equals(pullParser.getName())) {
						return pullParser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Follows the same first-match rule as parseAuthority, for INPUTCODE. It returns "" when the
	 * element is absent or on any error.
	 */
	public static String parseInputCode(String result) {
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("INPUTCODE".equals(pullParser.getName())) {
						return pullParser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Follows the same first-match rule as parseAuthority, for OPERATIONNO.
	 */
	public static String parseOperationNo(String result) {
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("OPERATIONNO".equals(pullParser.getName())) {
						return pullParser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Follows the same first-match rule as parseAuthority, for MARK.
	 */
	public static String parseBottomCenter(String result) {
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("MARK".equals(pullParser.getName())) {
						return pullParser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * type does not come from the XML. It is stamped on each group at its record start, so every
	 * returned entry carries the caller's value.
	 */
	public static List<PrescriptionGroup> parsePrescriptionGroup(String result,
			String type) {
		List<PrescriptionGroup> list = new ArrayList<PrescriptionGroup>();
		PrescriptionGroup group = new PrescriptionGroup();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("record".equals(pullParser.getName())) {
						group = new PrescriptionGroup();
						group.setType(type);
					} else if ("FOLDER_NAME".equals(pullParser.getName())) {
						group.setFolder_name(pullParser.nextText());
					} else if ("FOLDER_ID".equals(pullParser.getName())) {
						group.setFolder_id(pullParser.nextText());
					} else if ("GROUP_TYPE".equals(pullParser.getName())) {
						group.setGroup_type(pullParser.nextText());
					} else if ("DEPT_CODE".equals(pullParser.getName())) {
						group.setDept_code(pullParser.nextText());
					} else if ("DOCT_CODE".equals(pullParser.getName())) {
						group.setDoct_code(pullParser.nextText());
					} else if ("GROUP_KIND".equals(pullParser.getName())) {
						group.setGroup_kind(pullParser.nextText());
					} else if ("PARENT_ID".equals(pullParser.getName())) {
						group.setParent_id(pullParser.nextText());
					} else if ("GROUPID".equals(pullParser.getName())) {
						group.setGroupId(pullParser.nextText());
					} else if ("GROUPNAME".equals(pullParser.getName())) {
						group.setGroupName(pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("record".equals(pullParser.getName())) {
						list.add(group);
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Uses the same record-per-bean scheme as parseOutpatientBaseInfo, but several fields are
	 * converted to numbers. This means a single bad value can end the whole parse.
	 */
	public static List<GroupDetails> parseGroupDetails(String result) {
		List<GroupDetails> list = new ArrayList<GroupDetails>();
		GroupDetails details = new GroupDetails();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("record".equals(pullParser.getName())) {
						details = new GroupDetails();
					} else if ("GROUPID".equals(pullParser.getName())) {
						details.setGroupid(pullParser.nextText());
					} else if ("SEQID".equals(pullParser.getName())) {
						details.setSeqid(pullParser.nextText());
					} else if ("ITEM_CODE".equals(pullParser.getName())) {
						details.setItem_code(pullParser.nextText());
					} else if ("ITEM_NAME".equals(pullParser.getName())) {
						details.setItem_name(pullParser.nextText());
					} else if ("TYPE_CODE".equals(pullParser.getName())) {
						details.setType_code(pullParser.nextText());
					} else if ("FREQUENCY_CODE".equals(pullParser.getName())) {
						details.setFrequency_code(pullParser.nextText());
					} else if ("USAGE_CODE".equals(pullParser.getName())) {
						details.setUsage_code(pullParser.nextText());
					} else if ("ONCE_DOSE".equals(pullParser.getName())) {
						// Double.valueOf throws on empty or non-numeric text. That exception
						// reaches the outer catch and stops parsing, so one bad ONCE_DOSE, QTY or
						// DAYS loses the current record and every record after it.
						details.setOnce_dose(Double
								.valueOf(pullParser.nextText()));
					} else if ("DOSE_UNIT".equals(pullParser.getName())) {
						details.setDose_unit(pullParser.nextText());
					} else if ("QTY".equals(pullParser.getName())) {
						details.setQty(Double.valueOf(pullParser.nextText()));
					} else if ("QTY_UNIT".equals(pullParser.getName())) {
						details.setQty_unit(pullParser.nextText());
					} else if ("DAYS".equals(pullParser.getName())) {
						details.setDays(Double.valueOf(pullParser.nextText()));
					} else if ("COMB_NO".equals(pullParser.getName())) {
						details.setComb_no(pullParser.nextText());
					} else if ("MAIN_DRUG".equals(pullParser.getName())) {
						details.setMain_drug(pullParser.nextText());
					} else if ("ITEM_NOTE".equals(pullParser.getName())) {
						details.setItem_note(pullParser.nextText());
					} else if ("EXE_DEPTCODE".equals(pullParser.getName())) {
						details.setExe_deptcode(pullParser.nextText());
					} else if ("DATE_BGN".equals(pullParser.getName())) {
						details.setDate_bgn(StringUtil.String2DateNew(pullParser.nextText()));
					} else if ("DATE_END".equals(pullParser.getName())) {
						details.setDate_end(StringUtil.String2DateNew(pullParser.nextText()));
					} else if ("REMARK".equals(pullParser.getName())) {
						details.setRemark(pullParser.nextText());
					} else if ("REMARK_COMB".equals(pullParser.getName())) {
						details.setRemark_comb(pullParser.nextText());
					} else if ("USAGE".equals(pullParser.getName())) {
						details.setUsage(pullParser.nextText());
					} else if ("INTERVALDAYS".equals(pullParser.getName())) {
						details.setIntervaldays(pullParser.nextText());
					} else if ("CLASS_CODE".equals(pullParser.getName())) {
						details.setClass_code(pullParser.nextText());
					} else if ("EXT_CODE".equals(pullParser.getName())) {
						details.setExt_code(pullParser.nextText());
					} else if ("MINUNIT_FLAG".equals(pullParser.getName())) {
						details.setMinunit_flag(pullParser.nextText());
					} else if ("EXT_CODE1".equals(pullParser.getName())) {
						details.setExt_code1(pullParser.nextText());
					} else if ("DISPLAY_DOSEONCE".equals(pullParser.getName())) {
						details.setDisplay_doseonce(pullParser.nextText());
					} else if ("DISPLAY_DOSEUNIT".equals(pullParser.getName())) {
						details.setDisplay_doseunit(pullParser.nextText());
					} else if ("SORT_ID".equals(pullParser.getName())) {
						// Integer.valueOf also throws on decimal text such as "1.0", with the same
						// effect of losing this record and all later ones.
						details.setSort_id(Integer.valueOf(pullParser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					if ("record".equals(pullParser.getName())) {
						list.add(details);
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static String parseDiagnose(String result) {
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("DIAGNAME".equals(pullParser.getName())) {
						return pullParser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String parseHaveDiagnose(String result) {
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
					"UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("NUM".equals(pullParser.getName())) {
						return pullParser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/* 体征数据 */
	public static ArrayList<ThreeSingle> parseThreeSingle(String xml) {
		// Records here are delimited by response elements, not record. Empty input gives an empty
		// list, while a parse or I/O error gives null, so callers must handle both outcomes.
		ArrayList<ThreeSingle> datas = new ArrayList<ThreeSingle>();
		if (StringUtil.StringisEmpty(xml))
			return datas;
		XmlPullParser pullParer = Xml.newPullParser();
		// This stays null outside a response. The null checks below therefore skip fields that
		// appear before the first response or after a closing one.
		ThreeSingle data = null;
		try {
			pullParer.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
			int event = pullParer.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String name = pullParer.getName();
					if ("response".equals(name)) {
						data = new ThreeSingle();
					} else if ("AFTEROPSDAYS".equals(name)) {
						if (data != null) {
							data.setAfterOpsDays(pullParer.nextText());
						}
					} else if ("ATEM".equals(name)) {
						if (data != null) {
							data.setaTem(pullParer.nextText());
						}
					} else if ("BREATH".equals(name)) {
						if (data != null) {
							data.setBreath(pullParer.nextText());
						}
					} else if ("DAYS".equals(name)) {
						if (data != null) {
							data.setDays(pullParer.nextText());
						}
					} else if ("EARTEM".equals(name)) {
						if (data != null) {
							data.setEarTem(pullParer.nextText());
						}
					} else if ("HEARTRATE".equals(name)) {
						if (data != null) {
							data.setHearTrate(pullParer.nextText());
						}
					} else if ("MTEP".equals(name)) {
						if (data != null) {
							data.setmTep(pullParer.nextText());
						}
					} else if ("PULSES".equals(name)) {
						if (data != null) {
							data.setPulses(pullParer.nextText());
						}
					} else if ("RECORDDATE".equals(name)) {
						if (data != null) {
							data.setRecordDate(pullParer.nextText());
						}
					} else if ("RTEM".equals(name)) {
						if (data != null) {
							data.setrTem(pullParer.nextText());
						}
					} else if ("PAINLEVEL".equals(name)) {
						if (data != null) {
							data.setPainLevel(pullParer.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					String name1 = pullParer.getName();
					if ("response".equals(name1)) {
						datas.add(data);
						// Resetting to null stops fields that follow a closing response from being
						// written into the record just added.
						data = null;
					}
					break;
				}
				event = pullParer.next();
			}
		} catch (XmlPullParserException e) {
			LogUtil.info(e);
			return null;
		} catch (IOException e) {
			LogUtil.info(e);
			return null;
		}
		return datas;
	}

	/* 三测单 */
	public static ArrayList<ThreeSingleForm> parseThreeSingleForm(String xml) {
		// Follows the same rules as parseThreeSingle: response elements delimit records, empty
		// input gives an empty list, and a parse or I/O error gives null.
		ArrayList<ThreeSingleForm> datas = new ArrayList<ThreeSingleForm>();
		if (StringUtil.StringisEmpty(xml))
			return datas;
		XmlPullParser pullParer = Xml.newPullParser();
		// This stays null outside a response, so stray fields outside any response are dropped by
		// the guards below.
		ThreeSingleForm data = null;
		try {
			pullParer.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
			int event = pullParer.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String name = pullParer.getName();
					if ("response".equals(name)) {
						data = new ThreeSingleForm();
					} else if ("AMBLDPRESSURE".equals(name)) {
						if (data != null) {
							data.setAmBldPressure(pullParer.nextText());
						}
					} else if ("INPUT".equals(name)) {
						if (data != null) {
							data.setInput(pullParer.nextText());
						}
					} else if ("OTHERSA".equals(name)) {
						if (data != null) {
							data.setOthersA(pullParer.nextText());
						}
					} else if ("OTHERSB".equals(name)) {
						if (data != null) {
							data.setOthersB(pullParer.nextText());
						}
					} else if ("URINEVOLUME".equals(name)) {
						if (data != null) {
							data.setUrineVolume(pullParer.nextText());
						}
					} else if ("WEIGHT".equals(name)) {
						if (data != null) {
							data.setWeight(pullParer.nextText());
						}
					} else if ("PMBLDPRESSURE".equals(name)) {
						if (data != null) {
							data.setPmBldPressure(pullParer.nextText());
						}
					} else if ("SKINTEST".equals(name)) {
						if (data != null) {
							data.setSkinTest(pullParer.nextText());
						}
					} else if ("RECORDDATE".equals(name)) {
						if (data != null) {
							data.setRecordDate(pullParer.nextText());
						}
					} else if ("STOOLTIMES".equals(name)) {
						if (data != null) {
							data.setStoolTimes(pullParer.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					String name1 = pullParer.getName();
					if ("response".equals(name1)) {
						datas.add(data);
						// Resetting to null keeps later fields out of the record just added.
						data = null;
					}
					break;
				}
				event = pullParer.next();
			}
		} catch (XmlPullParserException e) {
			LogUtil.info(e);
			return null;
		} catch (IOException e) {
			LogUtil.info(e);
			return null;
		}
		return datas;
	}



}
