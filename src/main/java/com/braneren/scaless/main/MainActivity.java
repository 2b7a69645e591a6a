/*
 * Concrete main activity with no members of its own; all behavior comes from CustomAdActivity.
 */
package com.braneren.scaless.main;

import com.braneren.scaless.version.lite.ads.CustomAdActivity;

public class MainActivity extends CustomAdActivity{
    
}//end MainActivity
