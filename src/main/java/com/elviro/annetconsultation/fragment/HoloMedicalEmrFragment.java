/*
 * Builds the five-tab medical-record page. On first view creation it reads the consultation and
 * mode from the arguments. An AsyncTask then pulls EMR and imaging data from the CDR, reads
 * records back by record-type code, and turns them into one child fragment per tab. The pages and
 * titles lists are filled together by addPage in the background and handed to a
 * FragmentPagerAdapter on the main thread once loading ends. The root view is cached, so later
 * onCreateView calls return it without loading again.
 */
package com.elviro.annetconsultation.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.EmrBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.data.GetCDRData;
import com.elviro.annetconsultation.data.ReadData;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 全景病历"病历"页（CDS 2.0 以前的医院）：入院记录、首次病程、日常病程、其他记录和影像结论五个子页，
 * 数据由CDR取回后从本地病历数据中按病历类型读出。
 */
public class HoloMedicalEmrFragment extends ConsultationMedicalBaseFragment {
    /** 入院记录、首次病程记录的病历类型 */
    private static final String IN_HOSPITAL = "3013001";
    private static final String FIRST_COURSE = "3013101";
    /**
     * Daily course records come from both of these type codes, merged in array order.
     */
    private static final String[] DAILY_VISITS = {"3013102", "3013103"};

    private View rootView;
    private int consultationMode;
    private Consultation consultation;
    private final List<Fragment> pages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_holo_medical_emr, container, false);
            Bundle args = getArguments();
            consultation = args == null ? null : (Consultation) args.getSerializable("consultation");
            // Any SAMESCREENMODE above 0 becomes mode 1, and missing arguments or 0 give mode 0;
            // this mode is passed to every CDR and ReadData call.
            consultationMode = args != null && args.getInt("SAMESCREENMODE", 0) > 0 ? 1 : 0;
            loadEmr();
        }
        return rootView;
    }

    /**
     * Returns 1 only when the relevant type is "1", otherwise 2, including when the consultation
     * or focus patient is null. Mode 1 reads the consultation's patient number type; mode 0 reads
     * the cached focus patient's treat type.
     */
    private int getBusinessType() {
        if (consultationMode == 1) {
            return consultation != null && "1".equals(consultation.getPatientSnoType()) ? 1 : 2;
        }
        PatientBean patient = HospitalCache.getFocusPatient();
        return patient != null && "1".equals(patient.getTreatType()) ? 1 : 2;
    }

    @SuppressLint("StaticFieldLeak")
    private void loadEmr() {
        // Computed on the calling thread before the task starts, so the background work uses one
        // fixed value.
        final int businessType = getBusinessType();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                DialogUtil.showWaitingDialog(getHostActivity());
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Both CDR fetches run before any ReadData call, which then reads back the records
                // they brought in.
                GetCDRData.getInstance().getEMRBean(businessType, "", consultationMode);
                GetCDRData.getInstance().getPacsReportBean(businessType, "", consultationMode);
                ReadData data = ReadData.getInstance();
                List<EmrBean> inHospital = data.getEmrData(consultationMode, IN_HOSPITAL);
                List<EmrBean> firstCourse = data.getEmrData(consultationMode, FIRST_COURSE);
                List<EmrBean> dailyVisits = new ArrayList<>();
                for (String type : DAILY_VISITS) {
                    dailyVisits.addAll(data.getEmrData(consultationMode, type));
                }
                // Cleared before refilling so a second load would not append a second set of tabs.
                pages.clear();
                titles.clear();
                // An empty record list passes null to the tab instead of a parsed bean.
                addPage("入院记录", TabEmrInHospitalFragment.newInstance(inHospital.isEmpty() ? null
                        : data.InHospitalMap2Bean(data.ParseInHospitalEmrs2Map(inHospital))));
                addPage("首次病程", TabEmrFirstCourseFragment.newInstance(firstCourse.isEmpty() ? null
                        : data.FirstCourseMap2Bean(data.ParseFirstCurseEmrs2Map(firstCourse))));
                addPage("日常病程", TabEmrDailyVisitFragment.newInstance(data.ParseDailyVisitBeans(dailyVisits)));
                addPage("其他记录", TabEmrOtherFragment.newInstance(data.ParseOtherBeans(data.getEmrOtherData(consultationMode))));
                addPage("影像结论", TabImageConclusionFragment.newInstance(data.getPacsSummaryBeans(consultationMode)));
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                DialogUtil.dismissAll();
                // The fragment may have been detached while loading; getChildFragmentManager needs
                // it attached, so the pager is then left without an adapter.
                if (!isAdded()) {
                    return;
                }
                ViewPager pager = rootView.findViewById(R.id.vp_holo_medical_emr);
                TabLayout tabs = rootView.findViewById(R.id.tl_holo_medical_emr);
                // Set to the page count (five here) so every tab stays alive instead of being
                // rebuilt when swiped away.
                pager.setOffscreenPageLimit(pages.size());
                pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        return pages.get(position);
                    }

                    @Override
                    public int getCount() {
                        return pages.size();
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        return titles.get(position);
                    }
                });
                tabs.setupWithViewPager(pager);
            }
        }.execute();
    }

    /**
     * Adds title and page at the same index, which getItem and getPageTitle rely on.
     */
    private void addPage(String title, Fragment page) {
        titles.add(title);
        pages.add(page);
    }
}
