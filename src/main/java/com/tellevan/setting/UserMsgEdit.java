/*
 * Edits the user's delivery profile: name, phone, room, business and building address, and floor,
 * all filled in first from PerfHelper. The floor goes through the scratch keys userflooridtest and
 * userfoornametest, which onCreate copies from the saved keys. The form submits those scratch
 * keys, and onResume re-reads the floor name from them. The address comes back from MyCityActivity
 * through onActivityResult into aditem. Saving needs every field non-blank; FeeadBackAsync then
 * posts the form and, on code 1, writes the values to the saved keys and closes.
 */
package com.tellevan.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellevan.app.ShareApplication;
import com.tellevan.baseui.BaseActivity;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.Address_item;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.tellevan.panzhongcan.R;
import com.tellevan.part_activiy.MyCityActivity;
import com.tellevan.part_activiy.MyLouchengActivity;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserMsgEdit extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds the business and building ids and names. It starts from the saved user keys, or from
	 * the now* keys if either user id is empty, and is replaced by the city picker's result.
	 */
	Address_item aditem;
	private EditText user_name;
	private EditText user_phone;
	private EditText user_fanghao;
	private TextView user_address;
	private TextView user_loucheng;

	String version="";
	String url="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_usermsg_edite);
		this.findViewById(R.id.title_back_view).setOnClickListener(this);
        this.findViewById(R.id.title_btn_right).setOnClickListener(this);
		
        // The form reads and submits these scratch keys. Only a successful save copies them back
        // to userfloorid and userfoorname.
        PerfHelper.setInfo("userflooridtest", PerfHelper.getStringData("userfloorid"));
        PerfHelper.setInfo("userfoornametest", PerfHelper.getStringData("userfoorname"));
		
		user_name=(EditText) this.findViewById(R.id.user_name);
		user_phone=(EditText) this.findViewById(R.id.user_phone);
		user_fanghao=(EditText) this.findViewById(R.id.user_fanghao);
		user_address=(TextView) this.findViewById(R.id.user_address);
		user_address.setOnClickListener(this);
		user_loucheng=(TextView) this.findViewById(R.id.user_loucheng);
		user_loucheng.setOnClickListener(this);
        
		user_name.setText(PerfHelper.getStringData("username"));
		user_phone.setText(PerfHelper.getStringData("userphone"));
        user_fanghao.setText(PerfHelper.getStringData("usersjid"));
        user_address.setText(PerfHelper.getStringData("userbusinessname")+" "+PerfHelper.getStringData("userbuildingname"));
        user_loucheng.setText(PerfHelper.getStringData("userfoornametest"));
        aditem = new Address_item();
        // The user ids are used only when both are non-empty; otherwise the now* keys supply the
        // current location.
        if(PerfHelper.getStringData("userbusinessid").equals("")||PerfHelper.getStringData("userbuildingid").equals("")){
        	aditem.D_BUSINESSID=PerfHelper.getStringData("nowbusinessid");
        	aditem.D_BUSINESSNAME=PerfHelper.getStringData("nowbusinessname");
        	aditem.D_BUILDINGID=PerfHelper.getStringData("nowbuildingid");
        	aditem.D_BUILDINGNAME=PerfHelper.getStringData("nowbuildingname");
        }else{
        aditem.D_BUSINESSID=PerfHelper.getStringData("userbusinessid");
    	aditem.D_BUSINESSNAME=PerfHelper.getStringData("userbusinessname");
    	aditem.D_BUILDINGID=PerfHelper.getStringData("userbuildingid");
    	aditem.D_BUILDINGNAME=PerfHelper.getStringData("userbuildingname");
        }
        
	}

	@Override
	public void things(View view) {
		
	}
	public void showTime(View view){
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_address:
			Intent addressIntent=new Intent();
			addressIntent.setClass(this, MyCityActivity.class);
			addressIntent.putExtra("type", "3");
			addressIntent.putExtra("item", aditem);
			// Request code 102 is matched in onActivityResult. Type "3" and the current aditem are
			// sent to the city picker.
			this.startActivityForResult(addressIntent, 102);
			break;
		case R.id.user_loucheng:
			Intent floorIntent=new Intent();
			floorIntent.setClass(this, MyLouchengActivity.class);
			floorIntent.putExtra("type", "setting");
			floorIntent.putExtra("id", aditem.D_BUILDINGID);
			// Started without asking for a result. The floor picker gets the building id, and
			// onResume re-reads the floor name key when this screen returns.
			this.startActivity(floorIntent);
			break;
		case R.id.title_back_view:
			finish();
			break;
		case R.id.title_btn_right:
			// All five fields must be non-blank after trimming. The address and floor are labels
			// set by this screen, so they count as blank until they are filled in or chosen.
			if(!user_name.getText().toString().trim().equals("")&&!user_phone.getText().toString().trim().equals("")&&!user_address.getText().toString().trim().equals("")&&!user_loucheng.getText().toString().trim().equals("")&&!user_fanghao.getText().toString().trim().equals("")){
				Utils.showProcessDialog(this, "正在发送");
				new FeeadBackAsync().execute();
			}else{
				Utils.showToast("信息不完整");
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 switch (requestCode) {
		case 102:
			// Only request 102 with a non-null Intent replaces aditem and refreshes the address
			// label.
			if(data != null){
				aditem = (Address_item) data.getSerializableExtra("item");
				user_address.setText(aditem.D_BUSINESSNAME+"  "+aditem.D_BUILDINGNAME);
			}
			break;

		default:
			break;
		}
        
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume() {
		super.onResume();
		user_loucheng.setText(PerfHelper.getStringData("userfoornametest"));
	}
	
/**
 * Reads view text and aditem on the background thread and sends them to the
 * pyxx_songcan_send_address URL. userId and addressId come from the saved keys.
 */
class FeeadBackAsync extends AsyncTask<Void, Void, HashMap<String, Object>> {
		
		public FeeadBackAsync() {
			super();
		}

		/**
		 * 此方法完成耗时操作 包括调用网络接口 在执行execute()的时候 自动开始执行
		 */
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", PerfHelper.getStringData("usernameid")));
			param.add(new BasicNameValuePair("name",  user_name.getText().toString().trim()));
			param.add(new BasicNameValuePair("phone", user_phone.getText().toString().trim()));
			param.add(new BasicNameValuePair("businessId",aditem.D_BUSINESSID));
			param.add(new BasicNameValuePair("buildingId",aditem.D_BUILDINGID));
			param.add(new BasicNameValuePair("floorId",  PerfHelper.getStringData("userflooridtest")));
			param.add(new BasicNameValuePair("room", user_fanghao.getText().toString().trim()));
			param.add(new BasicNameValuePair("addressId", PerfHelper.getStringData("useraddressid")));

			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				
				String json = MySSLSocketFactory.getinfo(UserMsgEdit.this.getResources().getString(R.string.pyxx_songcan_send_address), param);
				if(ShareApplication.debug){
				    System.out.println("用户登录返回:"+json);
				}
				Listitem reply = parseJson(json);
				mhashmap.put("responseCode",reply.nid);
				mhashmap.put("results", reply);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				mhashmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				mhashmap = null;
			}

			return mhashmap;
		}

		/**
		 * 此方法用来解析json数据 并组合为一个条目以方便UI使用
		 * 
		 * @param json
		 *            json数据
		 * @return 解析好的条目
		 * @throws Exception
		 */
		public Listitem parseJson(String json) throws Exception {

			// Both branches copy code and msg into nid and title the same way. A reply without
			// code returns the record unchanged.
			Listitem o=new Listitem();
			JSONObject jsonobj = new JSONObject(json);
			
			if(jsonobj.has("code") ){
				if(jsonobj.getInt("code") != 1){
					o.nid=jsonobj.getString("code");
					o.title=jsonobj.getString("msg");
					return o;
				}else{
					o.nid=jsonobj.getString("code");
					o.title=jsonobj.getString("msg");
					return o;
				}
			
			}
			return o;
		}

		/**
		 * 此方法为获取数据之后 给UI赋值的方法
		 * */
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			// A null result means the request or the parsing threw.
			if (result == null) {
				Utils.showToast("修改失败");
				return;
			}
			// Code 0 shows the server message and keeps the screen open. Codes other than 0 or 1
			// only close the progress dialog.
			if ("0".equals(result.get("responseCode"))) {
				Listitem item = (Listitem) result.get("results");
				Utils.showToast(item.title);
			} else if ("1".equals(result.get("responseCode"))) {
				
				Listitem item = (Listitem) result.get("results");
				// On success, the edited values and the scratch floor are copied to the saved
				// keys, the same ones SettingActivity logout clears, and then the screen closes.
				PerfHelper.setInfo("userphone", user_phone.getText().toString().trim());
				PerfHelper.setInfo("username", user_name.getText().toString().trim());
				PerfHelper.setInfo("usersjid", user_fanghao.getText().toString().trim());
				PerfHelper.setInfo("userfloorid", PerfHelper.getStringData("userflooridtest"));
				PerfHelper.setInfo("userfoorname", PerfHelper.getStringData("userfoornametest"));
				PerfHelper.setInfo("userbuildingid", aditem.D_BUILDINGID);
				PerfHelper.setInfo("userbuildingname", aditem.D_BUILDINGNAME);
				PerfHelper.setInfo("userbusinessid", aditem.D_BUSINESSID);
				PerfHelper.setInfo("userbusinessname", aditem.D_BUSINESSNAME);
				Utils.showToast(item.title);
				finish();
			}
		}
	}
	
}
