/*
 * Declares a subclass of BaseActivity that adds no members of its own.
 */
package cn.rentetix.client.main.activity;

import cn.rentetix.client.common.BaseActivity;

public class PersonalInfoActivity2 extends BaseActivity {

}
