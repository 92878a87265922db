/*
 * Runs a food-picking game: the user moves four of twenty shuffled food pictures into four battery
 * slots, and the picks are then scored by food group as three, four or five stars. init builds the
 * grid once, onResume draws ten random light and action names, onItemClick fills slots and scores,
 * and onClick empties slots or starts a new round. Each score broadcasts byte arrays through
 * sendBrocastBuffToApp. Five stars also builds a light-and-movement sequence in the shared buf
 * field, written at the temp cursor, and then clears both.
 */
package com.lorratec.wifibox;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratec.wifibox.adapter.GridAdapter;
import com.lorratec.wifibox.utils.CmdList;
import com.lorratec.wifibox.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class EnergyActivity extends Activity implements
        AdapterView.OnItemClickListener, View.OnClickListener ,CmdList{
    private ImageView id_iv_back;
    private TextView id_tv_left;
    private TextView id_tv_center;
    private TextView id_tv_msg;
    private ImageView id_iv_1;
    private ImageView id_iv_2;
    private ImageView id_iv_3;
    private ImageView id_iv_4;
    private GridView gridView;
    private GridAdapter adapter;
    private LinearLayout id_ll_1;
    private LinearLayout id_ll_2;
    private LinearLayout id_ll_3;
    private LinearLayout id_ll_4;
    private RelativeLayout id_ll_battery;
    private RelativeLayout id_rl_stars;
    /**
     * Command buffer filled by decideCmd through saveBuff, lampType and letItDown. It is null
     * until the first five-star round and is set back to null after each one is sent.
     */
    private byte[] buf;
    private List<String> list = new ArrayList<String>();
    private List<Integer> drawable = new ArrayList<Integer>();
    /**
     * Positions 0 to 19 into list and drawable. Shuffling this, rather than the two lists, changes
     * the grid order while each name stays paired with its own picture.
     */
    private List<Integer> index = new ArrayList<Integer>();
    /**
     * Grid data in display order; each map holds a "list_text" name and a "list_image" resource
     * id. GridAdapter is given this same list, so it is cleared and refilled in place before
     * notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
    // 分别是1、2、3、4个位置
    private boolean battery1, battery2, battery3, battery4;
    /**
     * Food names held by slots 1 to 4. Scoring reads all four only once every battery flag is
     * true, so no entry is null at that point.
     */
    private String[] energy = new String[4];
    /**
     * Group lists filled in init from fixed ranges of list, five names each. Scoring indexes 0 to
     * 4 of every group, so each must hold at least five names.
     */
    private List<String> fruits = new ArrayList<String>();
    private List<String> grains = new ArrayList<String>();
    private List<String> greens = new ArrayList<String>();
    private List<String> protein = new ArrayList<String>();
    private Animation animation, animation1, animation2, animation3;
    /**
     * Grid cells hidden when their food went into a slot. They are kept so that clearing a slot or
     * starting a new round can show them again.
     */
    private View[] itemView = new View[4];
    private ImageView id_iv_s1;
    private ImageView id_iv_s2;
    private ImageView id_iv_s3;
    private ImageView id_iv_s4;
    private ImageView id_iv_s5;
    private ImageView id_iv_return;
    private TextView id_tv_star;
    /**
     * Next write position in buf. decideCmd resets it to 0 and moves it past the 16-byte header,
     * and each record written after that adds 4.
     */
    private  int temp = 0;
    private String[] lights;
    private String[] actions;
    /**
     * Ten light names and ten action names chosen in onResume. Index i of both lists forms step i
     * of the sequence decideCmd builds.
     */
    private List<String> listLight = new ArrayList<String>();
    private List<String> listAction = new ArrayList<String>();
    /**
     * Copy of the action names kept as a list so Collections.shuffle can reorder it; listAction
     * draws its entries from here.
     */
    private List<String> tempList = new ArrayList<String>();
    private MyApplication application;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energy);
        // The application object is cast to MyApplication so offLine can ask it for connection
        // state.
        application = (MyApplication) getApplication();
        lights = getResources().getStringArray(R.array.lights_list);
        actions = getResources().getStringArray(R.array.action_list);
        // The actions array is copied once here, and every onResume draws from this copy.
        for (int i = 0; i < actions.length; i++) {
            tempList.add(actions[i]);
        }

        init();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // 每次只保留10组灯光和动作，否则指令缓冲区会溢出
        listLight.clear();
        listAction.clear();
        // Both lists are refilled on each resume, so a return to this screen gets new random sets.
        // Picks are made with replacement, so a name can appear more than once and each list
        // always ends at ten entries. An empty lights array or action list makes nextInt throw
        // IllegalArgumentException.
        Collections.shuffle(tempList);
        Random random = new Random();
        for (int i = 0; i < 10; i++) {
            int  r = random.nextInt(lights.length);

            listLight.add(lights[r]);
            r = random.nextInt(tempList.size());
            listAction.add(tempList.get(r));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Looks up every view, hooks up clicks, builds the twenty-name list and its pictures, and
     * fills the grid in shuffled order. It runs once from onCreate after setContentView, which
     * every findViewById here depends on.
     */
    private void init() {
        id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
        id_tv_left = (TextView) findViewById(R.id.id_tv_left);
        id_tv_center = (TextView) findViewById(R.id.id_tv_center);
        id_tv_center.setText(R.string.text_energy_center);
        id_tv_left.setText(R.string.head_center_bogo);
        id_tv_left.setVisibility(View.VISIBLE);
        id_iv_back.setVisibility(View.VISIBLE);
        id_tv_left.setOnClickListener(this);
        id_iv_back.setOnClickListener(this);

        id_tv_msg = (TextView) findViewById(R.id.id_tv_msg);

        id_iv_1 = (ImageView) findViewById(R.id.id_iv_1);
        id_iv_2 = (ImageView) findViewById(R.id.id_iv_2);
        id_iv_3 = (ImageView) findViewById(R.id.id_iv_3);
        id_iv_4 = (ImageView) findViewById(R.id.id_iv_4);

        gridView = (GridView) findViewById(R.id.id_gridview);
        // A transparent selector drawable stops the grid from drawing its default pressed or
        // selected highlight behind a cell.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        id_rl_stars = (RelativeLayout) findViewById(R.id.id_rl_stars);

        id_ll_1 = (LinearLayout) findViewById(R.id.id_ll_1);
        id_ll_2 = (LinearLayout) findViewById(R.id.id_ll_2);
        id_ll_3 = (LinearLayout) findViewById(R.id.id_ll_3);
        id_ll_4 = (LinearLayout) findViewById(R.id.id_ll_4);
        id_ll_battery = (RelativeLayout) findViewById(R.id.id_ll_battery);

        id_iv_s1 = (ImageView) findViewById(R.id.id_iv_s1);
        id_iv_s2 = (ImageView) findViewById(R.id.id_iv_s2);
        id_iv_s3 = (ImageView) findViewById(R.id.id_iv_s3);
        id_iv_s4 = (ImageView) findViewById(R.id.id_iv_s4);
        id_iv_s5 = (ImageView) findViewById(R.id.id_iv_s5);
        id_iv_return = (ImageView) findViewById(R.id.id_iv_return);
        id_iv_return.setOnClickListener(this);

        id_tv_star = (TextView) findViewById(R.id.id_tv_star);

        id_ll_1.setOnClickListener(this);
        id_ll_2.setOnClickListener(this);
        id_ll_3.setOnClickListener(this);
        id_ll_4.setOnClickListener(this);

        // The twenty names go in four blocks of five. The loop below relies on this order, sorting
        // positions 0-4, 5-9, 10-14 and 15-19 into fruits, grains, protein and greens in that
        // order.
        list.add("苹果");
        list.add("草莓");
        list.add("葡萄");
        list.add("梨子");
        list.add("西瓜");

        list.add("面包");
        list.add("玉米");
        list.add("汉堡");
        list.add("面条");
        list.add("米饭");

        list.add("鸡肉");
        list.add("鸭子");
        list.add("鸡蛋");
        list.add("鱼肉");
        list.add("猪肉");

        list.add("萝卜");
        list.add("茄子");
        list.add("豆角");
        list.add("黄瓜");
        list.add("番茄");

        ApplicationInfo appInfo = getApplicationInfo();
        int resID;
        for (int i = 0; i < list.size(); i++) {
            // Picture ids are found by name, energy_pic_1 to energy_pic_20 for positions 0 to 19,
            // so the mipmap files must follow the name order. getIdentifier returns 0 when no
            // resource has that name.
            resID = getResources().getIdentifier("energy_pic_" + (i + 1), "mipmap", appInfo.packageName);
            drawable.add(resID);
            index.add(i);

            if (i <= 4) {
                fruits.add(list.get(i));
            } else if (i <= 9 && i > 4) {
                grains.add(list.get(i));
            } else if (i <= 14 && i > 9) {
                protein.add(list.get(i));
            } else if (i <= list.size() && i > 14) {
                greens.add(list.get(i));
            }
        }
        // Four Animation objects come from the same resource, so each slot image runs its own
        // instance.
        animation = AnimationUtils.loadAnimation(this, R.anim.anim_alpha2);
        animation1 = AnimationUtils.loadAnimation(this, R.anim.anim_alpha2);
        animation2 = AnimationUtils.loadAnimation(this, R.anim.anim_alpha2);
        animation3 = AnimationUtils.loadAnimation(this, R.anim.anim_alpha2);

        Collections.shuffle(index);

        // Example: if the shuffled index starts 7, 0, 12, the first three cells show list entries
        // 7, 0 and 12 with drawable entries 7, 0 and 12. A name and its picture therefore never
        // drift apart.
        for (int i = 0; i < list.size(); i++) {
            int x = index.get(i);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("list_text", list.get(x));
            map.put("list_image", drawable.get(x));
            mList.add(map);
        }
        adapter = new GridAdapter(mList, this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);


    }

    /**
     * Puts the tapped food into the first empty slot, checked in order 1 to 4. The cell is hidden
     * and stored in itemView, and the slot shows the picture and plays its fade. When a tap leaves
     * all four slots full, the grid is hidden and the score is worked out.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        int imag = (int) mList.get(position).get("list_image");
        String text = mList.get(position).get("list_text").toString();
        // The fast-click check comes after the map lookups but before any state change, so a
        // rejected tap alters nothing.
        if (Utils.isFastClick()) {
            return;
        }
        // Example: if slot 2 was cleared while slots 1, 3 and 4 stayed full, the next pick lands
        // in slot 2.
        if (!battery1) {
            battery1 = true;
            energy[0] = text;
            itemView[0] = view;
            id_iv_1.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the cell's space, so the other grid cells do not
            // move.
            view.setVisibility(View.INVISIBLE);

            id_ll_1.setBackgroundResource(R.mipmap.energy_pic_battery_highlight);
            id_iv_1.setImageResource(imag);
            id_iv_1.startAnimation(animation);
            Utils.playSound(this, R.raw.sound_jinshi);
            
        } else if (!battery2) {
            battery2 = true;
            energy[1] = text;
            itemView[1] = view;
            id_iv_2.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);

            id_ll_2.setBackgroundResource(R.mipmap.energy_pic_battery_highlight);
            id_iv_2.setImageResource(imag);
            id_iv_2.startAnimation(animation1);
            Utils.playSound(this, R.raw.sound_jinshi);
           
        } else if (!battery3) {
            battery3 = true;
            energy[2] = text;
            itemView[2] = view;
            id_iv_3.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);

            id_ll_3.setBackgroundResource(R.mipmap.energy_pic_battery_highlight);
            id_iv_3.setImageResource(imag);
            id_iv_3.startAnimation(animation2);
            Utils.playSound(this, R.raw.sound_jinshi);
           
        } else if (!battery4) {
            battery4 = true;
            energy[3] = text;
            itemView[3] = view;
            id_iv_4.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);

            id_ll_4.setBackgroundResource(R.mipmap.energy_pic_battery_highlight);
            // Only the fourth slot also switches the battery base to its highlighted picture, and
            // this branch plays no sound.
            id_ll_battery.setBackgroundResource(R.mipmap.energy_pic_batterybottom_highlight);
            id_iv_4.setImageResource(imag);
            id_iv_4.startAnimation(animation3);
           
        }
        // This check runs after every accepted tap, so it fires on whichever tap fills the last
        // empty slot.
        if (battery1 && battery2 && battery3 && battery4) {
            gridView.setVisibility(View.GONE);
            id_rl_stars.setVisibility(View.VISIBLE);
            int fruit = 0;
            int grain = 0;
            int green = 0;
            int prote = 0;

            // Each slot name is compared with the i-th name of every group, and only the first
            // group that matches counts. All names are distinct two-character strings, so contains
            // acts as equality. Each slot therefore adds 1 to exactly one counter over the five
            // passes, and the four counters sum to 4. Example: picks from list positions 0, 5, 6
            // and 19 give fruit 1, grain 2, green 1, prote 0.
            for (int i = 0; i < 5; i++) {
                if (energy[0].contains(fruits.get(i))) {
                    fruit++;
                } else if (energy[0].contains(grains.get(i))) {
                    grain++;
                } else if (energy[0].contains(greens.get(i))) {
                    green++;
                } else if (energy[0].contains(protein.get(i))) {
                    prote++;
                }
                if (energy[1].contains(fruits.get(i))) {
                    fruit++;
                } else if (energy[1].contains(grains.get(i))) {
                    grain++;
                } else if (energy[1].contains(greens.get(i))) {
                    green++;
                } else if (energy[1].contains(protein.get(i))) {
                    prote++;
                }
                if (energy[2].contains(fruits.get(i))) {
                    fruit++;
                } else if (energy[2].contains(grains.get(i))) {
                    grain++;
                } else if (energy[2].contains(greens.get(i))) {
                    green++;
                } else if (energy[2].contains(protein.get(i))) {
                    prote++;
                }
                if (energy[3].contains(fruits.get(i))) {
                    fruit++;
                } else if (energy[3].contains(grains.get(i))) {
                    grain++;
                } else if (energy[3].contains(greens.get(i))) {
                    green++;
                } else if (energy[3].contains(protein.get(i))) {
                    prote++;
                }
            }

            // b1 to b4 are the four ways to cover three of the four groups. With four picks that
            // do not cover all four groups, at most one of them is true. In the example above,
            // fruit 1, grain 2 and green 1 make b1 true, which gives four stars.
            boolean b1 = fruit != 0 && grain != 0 && green != 0;
            boolean b2 = grain != 0 && green != 0 && prote != 0;
            boolean b3 = fruit != 0 && green != 0 && prote != 0;
            boolean b4 = fruit != 0 && prote != 0 && grain != 0;
            // Five stars needs all four groups, which with four picks means exactly one pick from
            // each.
            if (fruit != 0 && grain != 0 && green != 0 && prote != 0) {
            	offLine();
            	id_tv_msg.setVisibility(View.INVISIBLE);

                id_iv_s1.setImageResource(R.mipmap.energy_pic_star_highlight);
                id_iv_s2.setImageResource(R.mipmap.energy_pic_star_highlight);
                id_iv_s3.setImageResource(R.mipmap.energy_pic_star_highlight);
                id_iv_s4.setImageResource(R.mipmap.energy_pic_star_highlight);
                id_iv_s5.setImageResource(R.mipmap.energy_pic_star_highlight);
                Utils.playSound(this, R.raw.sound_wuxing);
                id_tv_star.setText(R.string.text_five_star);
                canClick(false);
                fiveStar();
                
                // The ten actions are reordered against the lights, and decideCmd rebuilds buf
                // from listLight and listAction. buf is sent first, then the 16-byte fiveVoiceCmd
                // array.
                Collections.shuffle(listAction);
        		decideCmd();
        		sendBrocastBuffToApp(37,buf);
        		byte[] fiveVoice = fiveVoiceCmd();
        		sendBrocastBuffToApp(37,fiveVoice);
        		// After sending, buf and temp are cleared, and the next five-star round gets a
        		// fresh array from decideCmd.
        		buf = null;
        		temp = 0;
               
            } else if (b1 || b2 || b3 || b4) {
            	offLine();
            	id_tv_msg.setVisibility(View.INVISIBLE);

                id_iv_s1.setImageResource(R.mipmap.energy_pic_star_highlight);
                id_iv_s2.setImageResource(R.mipmap.energy_pic_star_highlight);
                id_iv_s3.setImageResource(R.mipmap.energy_pic_star_highlight);
                id_iv_s4.setImageResource(R.mipmap.energy_pic_star_highlight);
                id_iv_s5.setImageResource(R.mipmap.energy_pic_star);
                Utils.playSound(this, R.raw.sound_sixing);
                if (b1) {
                    id_tv_star.setText("bogo补充了谷物、蔬菜和水果，获得4星能量！");
                }
                if (b2) {
                    id_tv_star.setText("bogo补充了谷物、蔬菜和蛋白质，获得4星能量！");
                }
                if (b3) {
                    id_tv_star.setText("bogo补充了蛋白质、蔬菜和水果，获得4星能量！");
                }
                if (b4) {
                    id_tv_star.setText("bogo补充了蛋白质、谷物和水果，获得4星能量！");
                }
                canClick(false);
                // fourStar creates a new array on each call, so the same contents go out in two
                // separate broadcasts.
                byte[] four = fourStar();
                sendBrocastBuffToApp(37, four);
                byte[] four2 = fourStar();
        		sendBrocastBuffToApp(37, four2);
             
            } else {
            	offLine();

                id_tv_msg.setVisibility(View.INVISIBLE);
                id_iv_s1.setImageResource(R.mipmap.energy_pic_star_highlight);
                id_iv_s2.setImageResource(R.mipmap.energy_pic_star_highlight);
                id_iv_s3.setImageResource(R.mipmap.energy_pic_star_highlight);
                id_iv_s4.setImageResource(R.mipmap.energy_pic_star);
                id_iv_s5.setImageResource(R.mipmap.energy_pic_star);
                Utils.playSound(this, R.raw.sound_sanxing);
                // The first six checks cover picks from exactly two groups; for example, fruit 2
                // and green 2 gives the fruit-and-vegetable text. The last four cover all four
                // picks from one group, where that counter is 4.
                if (fruit != 0 && green != 0) {
                    id_tv_star.setText("bogo补充了水果和蔬菜，获得了3星能量！");

                } else if (fruit != 0 && grain != 0) {
                    id_tv_star.setText("bogo补充了水果和谷物，获得了3星能量！");

                } else if (fruit != 0 && prote != 0) {
                    id_tv_star.setText("bogo补充了水果和蛋白质，获得了3星能量！");

                } else if (green != 0 && grain != 0) {
                    id_tv_star.setText("bogo补充了谷物和蔬菜，获得了3星能量！");

                } else if (green != 0 && prote != 0) {
                    id_tv_star.setText("bogo补充了蛋白质和蔬菜，获得了3星能量！");

                } else if (grain != 0 && prote != 0) {
                    id_tv_star.setText("bogo补充了蛋白质和谷物，获得了3星能量！");

                } else if (fruit >= 4) {
                    id_tv_star.setText("bogo补充了水果，获得了3星能量！");

                } else if (green >= 4) {
                    id_tv_star.setText("bogo补充了蔬菜，获得了3星能量！");

                } else if (grain >= 4) {
                    id_tv_star.setText("bogo补充了谷物，获得了3星能量！");

                } else if (prote >= 4) {
                    id_tv_star.setText("bogo补充了蛋白质，获得了3星能量！");

                }
                canClick(false);
                byte[] three = threeStar();
                sendBrocastBuffToApp(37, three);
                byte[] three2 = threeStar();
        		sendBrocastBuffToApp(37, three2);
               
            }
        }
    }

	/**
	 * Calls Utils.mToast only when application.isOffLine() returns false. It runs at the start of
	 * every scoring branch.
	 */
	private void offLine() {
		// 判断是否断开连接
		if (!application.isOffLine()) {
			Utils.mToast(this);
		}
	}

    /**
     * Back and the left title close the activity. A slot tap empties only that slot and shows its
     * grid cell again. The return button leaves the result screen and starts a new round.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_iv_back:
            case R.id.id_tv_left:
                finish();
                break;
            case R.id.id_ll_1:
                battery1 = false;
                // An itemView entry stays null until its slot is first filled, so tapping a slot
                // that was never filled skips the cell.
                if (itemView[0] != null){
                itemView[0].setVisibility(View.VISIBLE);  	
                }
                id_iv_1.setVisibility(View.GONE);
                id_ll_1.setBackgroundResource(R.mipmap.energy_pic_battery);
                break;
            case R.id.id_ll_2:
                battery2 = false;
                if (itemView[1] != null){
                itemView[1].setVisibility(View.VISIBLE);
                }
                id_iv_2.setVisibility(View.GONE);
                id_ll_2.setBackgroundResource(R.mipmap.energy_pic_battery);
                break;
            case R.id.id_ll_3:
                battery3 = false;
                if (itemView[2] != null){
                itemView[2].setVisibility(View.VISIBLE);
                }
                id_iv_3.setVisibility(View.GONE);
                id_ll_3.setBackgroundResource(R.mipmap.energy_pic_battery);
                break;
            case R.id.id_ll_4:
                battery4 = false;
                if (itemView[3] != null){
                itemView[3].setVisibility(View.VISIBLE);
                }
                id_iv_4.setVisibility(View.GONE);
                id_ll_4.setBackgroundResource(R.mipmap.energy_pic_battery);
                break;
            case R.id.id_iv_return:
                id_tv_msg.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.VISIBLE);
                id_rl_stars.setVisibility(View.GONE);
                canClick(true);
                battery1 = false;
                id_iv_1.setVisibility(View.GONE);
                id_ll_1.setBackgroundResource(R.mipmap.energy_pic_battery);

                battery2 = false;
                id_iv_2.setVisibility(View.GONE);
                id_ll_2.setBackgroundResource(R.mipmap.energy_pic_battery);

                battery3 = false;
                id_iv_3.setVisibility(View.GONE);
                id_ll_3.setBackgroundResource(R.mipmap.energy_pic_battery);

                battery4 = false;
                id_iv_4.setVisibility(View.GONE);
                id_ll_4.setBackgroundResource(R.mipmap.energy_pic_battery);

                id_ll_battery.setBackgroundResource(R.mipmap.energy_pic_batterybottom);

                // All four entries are set here, because the result screen only appears after all
                // four slots were filled and canClick(false) blocked clearing them since then.
                for (int i = 0; i < itemView.length; i++) {
                   itemView[i].setVisibility(View.VISIBLE);
                }

                // The index list is reshuffled and mList is rebuilt in place the same way init
                // builds it, so the adapter shows the new order after notifyDataSetChanged.
                Collections.shuffle(index);
                mList.clear();
                for (int i = 0; i < list.size(); i++) {
                    int x = index.get(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("list_text", list.get(x));
                    map.put("list_image", drawable.get(x));
                    mList.add(map);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Enables or disables the four slot layouts together. Scoring turns them off so slot taps
     * cannot change the picks while the stars show, and the return button turns them back on.
     */
    private void canClick(boolean isCan){
        if (isCan){
            id_ll_1.setEnabled(true);
            id_ll_2.setEnabled(true);
            id_ll_3.setEnabled(true);
            id_ll_4.setEnabled(true);
        }else {
            id_ll_1.setEnabled(false);
            id_ll_2.setEnabled(false);
            id_ll_3.setEnabled(false);
            id_ll_4.setEnabled(false);
        }
    }
    
    /**
     * Builds a fixed 44-byte array with bytes set at 3, 7, 9, 12 and 13 as in the other command
     * arrays, a body of four-byte groups from 16 to 39, and four 0x7f bytes at 40 to 43. Every
     * byte not set stays 0.
     */
    private byte[] fiveStar(){
        byte[] buf = new byte[44];
        buf[7] =(byte)0x08;
        buf[9] =(byte)22;

        buf[3] = (byte)53;
        buf[12] =(byte)3;
        buf[13] =(byte)4;
        buf[16] =(byte)2;
        buf[17] =(byte)3;
        buf[20] =(byte)1;
        buf[21] =(byte)3;
        buf[22] =(byte)2;

        buf[24] =(byte)1;
        buf[25] =(byte)4;
        buf[26] =(byte)2;

        buf[28] =(byte)2;

        buf[31] =(byte)50;
        buf[32] =(byte)1;
        buf[33] =(byte)3;
        buf[34] =(byte)1;

        buf[35] =(byte)50;
        buf[36] =(byte)1;
        buf[37] =(byte)4;
        buf[38] =(byte)1;


        buf[39] =(byte)50;
    	
        buf[buf.length-4]= (byte) 0x7f;
    	buf[buf.length-3]= (byte) 0x7f;
    	buf[buf.length-2]= (byte) 0x7f;
    	buf[buf.length-1]= (byte) 0x7f;

        return buf;
    }

    /**
     * Builds a 36-byte array with the same header positions as fiveStar and a 0x7f trailer at 32
     * to 35. Each call returns a new array.
     */
    private byte[] fourStar(){
      
    	   byte[] buf = new byte[36];
         buf[7] =(byte)0x06;
         buf[9] =(byte)17;

         buf[3] = (byte)53;
         buf[12] =(byte)3;
         buf[13] =(byte)5;
         buf[16] =(byte)1;
         buf[17] =(byte)3;
         buf[18] =(byte)2;
         buf[20] =(byte)1;
         buf[21] =(byte)4;
         buf[22] =(byte)2;

         buf[24] =(byte)1;
         buf[25] =(byte)3;
         buf[26] =(byte)1;

         buf[27] =(byte)50;
         buf[28] =(byte)1;
         buf[29] =(byte)4;
         buf[30] =(byte)1;

         buf[31] =(byte)50;

         buf[buf.length-4]= (byte) 0x7f;
     	buf[buf.length-3]= (byte) 0x7f;
     	buf[buf.length-2]= (byte) 0x7f;
     	buf[buf.length-1]= (byte) 0x7f;
      
        return buf;
    }

    /**
     * Same 36-byte shape as fourStar, but it differs at bytes 9 and 13 and leaves bytes 18 and 22
     * at 0.
     */
    private byte[] threeStar(){

    	 byte[] buf = new byte[36];
         buf[7] =(byte)0x06;
         buf[9] =(byte)3;

         buf[3] = (byte)53;
         buf[12] =(byte)3;
         buf[13] =(byte)6;
         buf[16] =(byte)1;
         buf[17] =(byte)3;
         buf[20] =(byte)1;
         buf[21] =(byte)4;

         buf[24] =(byte)1;
         buf[25] =(byte)3;
         buf[26] =(byte)1;

         buf[27] =(byte)50;
         buf[28] =(byte)1;
         buf[29] =(byte)4;
         buf[30] =(byte)1;

         buf[31] =(byte)50;

         buf[buf.length-4]= (byte) 0x7f;
     	buf[buf.length-3]= (byte) 0x7f;
     	buf[buf.length-2]= (byte) 0x7f;
     	buf[buf.length-1]= (byte) 0x7f;
        
        return buf;
    }

    /**
     * Appends one four-byte record at temp: kind, id, status, time. With isWhat true it writes a
     * kind 0x02 movement record whose id comes from seven names; with false it passes the name to
     * lampType. Status and time are cast to byte, so values above 127 wrap to negative bytes. A
     * name that matches no branch writes nothing and leaves temp unchanged, so later records move
     * up and the end of the body stays zero.
     */
    private void saveBuff(int cmd_time, String type, boolean isWhat, int cmd_status){
    	if (isWhat){
    	if (type.equals("停止")){
    	buf[temp++] = 0x02;
    	buf[temp++] = 0;
    	buf[temp++] = (byte)cmd_status;
    	buf[temp++] = (byte)cmd_time;
    	}else if (type.equals("前进")){
    	buf[temp++] = 0x02;
    	buf[temp++] = 1;
    	buf[temp++] = (byte)cmd_status;
    	buf[temp++] = (byte)cmd_time;
    	}else if (type.equals("后退")){
    	buf[temp++] = 0x02;
    	buf[temp++] = 2;
    	buf[temp++] = (byte)cmd_status;
    	buf[temp++] = (byte)cmd_time;
    	}else if (type.equals("左转")){
    	buf[temp++] = 0x02;
    	buf[temp++] = 3;
    	buf[temp++] = (byte)cmd_status;
    	buf[temp++] = (byte)cmd_time;
    	}else if (type.equals("右转")){
    	buf[temp++] = 0x02;
    	buf[temp++] = 4;
    	buf[temp++] = (byte)cmd_status;
    	buf[temp++] = (byte)cmd_time;
    	}else if (type.equals("左前")){
    	buf[temp++] = 0x02;
    	buf[temp++] = 6;
    	buf[temp++] = (byte)cmd_status;
    	buf[temp++] = (byte)cmd_time;
    	}else if (type.equals("右前")){
    	buf[temp++] = 0x02;
    	buf[temp++] = 5;
    	buf[temp++] = (byte)cmd_status;
    	buf[temp++] = (byte)cmd_time;
    	}
    	}else{
    	lampType(type, cmd_status, cmd_time);
    	}

    }
    /**
     * Writes a kind 0x01 record, with ids 0 to 4 for five light names, in the same layout as
     * saveBuff. It is also used to turn a light off, with status 0. The float time is cast
     * straight to byte, dropping any fraction, and an unknown name writes nothing.
     */
    private void lampType(String type, int cmd_status, float cmd_time){
    if (type.equals("脚灯")){
    buf[temp++] = 0x01;
    buf[temp++] = 0;
    buf[temp++] = (byte)cmd_status;
    buf[temp++] = (byte)cmd_time;
    }else if (type.equals("心灯")){
    buf[temp++] = 0x01;
    buf[temp++] = 1;
    buf[temp++] = (byte)cmd_status;
    buf[temp++] = (byte)cmd_time;
    }else if (type.equals("左臂")){
    buf[temp++] = 0x01;
    buf[temp++] = 2;
    buf[temp++] = (byte)cmd_status;
    buf[temp++] = (byte)cmd_time;
    }else if (type.equals("右臂")){
    buf[temp++] = 0x01;
    buf[temp++] = 3;
    buf[temp++] = (byte)cmd_status;
    buf[temp++] = (byte)cmd_time;
    }else if (type.equals("LOGO")){
    buf[temp++] = 0x01;
    buf[temp++] = 4;
    buf[temp++] = (byte)cmd_status;
    buf[temp++] = (byte)cmd_time;
    }
    }
    /**
     * Builds the 180-byte sequence in buf: a header in bytes 0 to 15, then four records per step
     * i. These are the action start, the light on with status 2, a stop record, and the same light
     * with status 0. Ten steps fill bytes 16 to 175, ending just before the 0x7f trailer at 176 to
     * 179. listAction must be at least as long as listLight.
     */
    private void decideCmd(){
    	 buf = new byte[180];
    	 temp = 0;
        	buf[3] = (byte)60;
        	// temp moves past each header field as it is set: to 4 after bytes 0-3, to 8 after
        	// 4-7, and to 16 after the two further skips, so the first record starts at byte 16.
        	temp += 4;
    	    buf[7] =(byte)0x2a;
    	    temp += 4;
    	    buf[9] =(byte)22;
    	    buf[12] =(byte)3;
    	    buf[13] =(byte)4;
    	    
    	    temp += 4;
    	    temp += 4;
    	    
        	buf[buf.length-4]= (byte) 0x7f;
        	buf[buf.length-3]= (byte) 0x7f;
        	buf[buf.length-2]= (byte) 0x7f;
        	buf[buf.length-1]= (byte) 0x7f;
        	int time = 0;
        	int stop = 0;
		Log.e("dj","listLight size : "+listLight.size());
        	for (int i = 0 ; i<listLight.size(); i++ ){
        	String lights_type = listLight.get(i);
        String action_type = listAction.get(i);
        	// Every case makes the same two writes, so the switch acts the same for any i from 0
        	// to 9. For a higher i it writes nothing, while the stop and light-off records after
        	// it still run.
        	switch (i) {
        	case 0:
        	// The start time is time + stop = 5i + i, so step i starts at 6i: 0, 6, 12 and so on
        	// up to 54.
        	int total = time+stop;
        	saveBuff(total,action_type,true,0);

        	saveBuff(total,lights_type,false,2);

        	break;

        	case 1:
        	int total2 =  time+stop;
        	saveBuff(total2,action_type,true,0);

        	saveBuff(total2,lights_type,false,2);

        	break;
        	case 2:
        	int total3 =  time+stop;
        	saveBuff(total3,action_type,true,0);

        	saveBuff(total3,lights_type,false,2);

        	break;
        	case 3:
        	int total4 =  time+stop;
        	saveBuff(total4,action_type,true,0);

        	saveBuff(total4,lights_type,false,2);

        	break;
        	case 4:
        	int total5 =  time+stop;
        	saveBuff(total5,action_type,true,0);

        	saveBuff(total5,lights_type,false,2);

        	break;
        	case 5:
        	int total6 =  time+stop;
        	saveBuff(total6,action_type,true,0);

        	saveBuff(total6,lights_type,false,2);

        	break;
        case 6:
        	int total7 =  time+stop;
        	saveBuff(total7,action_type,true,0);

        	saveBuff(total7,lights_type,false,2);

        	break;
        	case 7:
        	int total8 =  time+stop;
        	saveBuff(total8,action_type,true,0);

        	saveBuff(total8,lights_type,false,2);

        	break;
        	case 8:
        	int total9 =  time+stop;
        	saveBuff(total9,action_type,true,0);

        	saveBuff(total9,lights_type,false,2);

        	break;
        	case 9:
        	int total10 =  time+stop;
        	saveBuff(total10,action_type,true,0);

        	saveBuff(total10,lights_type,false,2);

        	break;

        	}
        	// After time grows by 5, the stop and light-off records get 6i + 5; step 0 ends at 5
        	// and step 9 at 59, all within one signed byte.
        	time+=5;
        	letItDown(time+stop);
        
        	letLampOff(lights_type,time+stop);

        	stop++;
		Log.e("dj","temp: "+temp);
	    }
        }
    /**
     * 写入停止动作指令
     */
    private void letItDown(int t){
    	// Writes, at temp and with time t, the same record that the first movement name in
    	// saveBuff produces with status 0.
    	buf[temp++] = 0x02;
    	buf[temp++] = 0;
    	buf[temp++] = 0x0;
    	buf[temp++] = (byte)t;
    	
    }
    /**
     * 让灯变灭
     * @param lamp
     */
    private void letLampOff(String lamp, int time){
    	// Status 0 goes through lampType, so a light name lampType does not know writes no record.
    	lampType(lamp,0,time);
    }
    /**
     * Another 36-byte fixed array with a 0x7f trailer, but its body pairs start at byte 14 instead
     * of 16.
     */
    private byte[] threeVoiceCmd(){

       	byte[ ] buf = new byte[36];
        buf[7] =(byte)0x06;
        buf[9] =(byte)0x0b;
        buf[3] = (byte)53;

        buf[12] =(byte)3;
        buf[13] =(byte)6;


        buf[14] =(byte)0x01;
        buf[15] =(byte)3;

        buf[18] =(byte)0x01;
        buf[19] =(byte)4;

        buf[22] =(byte)0x01;
        buf[23] =(byte)3;
        buf[24] =(byte)0x01;
        buf[25] =(byte)50;

        buf[26] =(byte)0x01;
        buf[27] =(byte)4;
        buf[28] =(byte)0x01;
        buf[29] =(byte)50;

        buf[buf.length-4]= (byte) 0x7f;
    	buf[buf.length-3]= (byte) 0x7f;
    	buf[buf.length-2]= (byte) 0x7f;
    	buf[buf.length-1]= (byte) 0x7f;

    return buf;

    }
    /**
     * Matches the fourStar array byte for byte except at byte 9.
     */
    private byte[] fourVoiceCmd(){

      
 	   byte[] buf = new byte[36];
      buf[7] =(byte)0x06;
      buf[9] =(byte)0x0d;

      buf[3] =  (byte)53;
      buf[12] =(byte)3;
      buf[13] =(byte)5;
      buf[16] =(byte)1;
      buf[17] =(byte)3;
      buf[18] =(byte)2;
      buf[20] =(byte)1;
      buf[21] =(byte)4;
      buf[22] =(byte)2;

      buf[24] =(byte)1;
      buf[25] =(byte)3;
      buf[26] =(byte)1;

      buf[27] =(byte)50;
      buf[28] =(byte)1;
      buf[29] =(byte)4;
      buf[30] =(byte)1;

      buf[31] =(byte)50;

      buf[buf.length-4]= (byte) 0x7f;
  	buf[buf.length-3]= (byte) 0x7f;
  	buf[buf.length-2]= (byte) 0x7f;
  	buf[buf.length-1]= (byte) 0x7f;
   
     return buf;
    }
    /**
     * Builds a 16-byte header-only array: bytes 3, 9, 12 and 13 match the decideCmd header and
     * byte 7 differs. It has no body and no 0x7f trailer.
     */
    private byte[] fiveVoiceCmd(){


    	 byte[] buf = new byte[16];
         buf[7] =(byte)0x30;
         buf[9] =(byte)22;

         buf[3] = (byte)60;
         buf[12] =(byte)3;
         buf[13] =(byte)4;
        
        return buf;
    }
    /**
     * Wraps the code and the array in an implicit broadcast Intent with action
     * "android.intent.action.MAIN" and extras "msg" and "buf". Every call in this class passes 37
     * as the code.
     */
    private void sendBrocastBuffToApp(int msg,byte[] buf){
		Intent ii = new Intent("android.intent.action.MAIN");
		ii.putExtra("msg", msg);
		ii.putExtra("buf", buf);
		sendBroadcast(ii);
	}
}
