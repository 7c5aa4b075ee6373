/*
 * Plain data record of a learner: identity, contact, birth date, and blocked and activated flags.
 */
package com.garbetia.app.v2.model.fuel

import java.util.Date

data class Learner(val _id:String,val joinMode:String,val uid:String,val phone:String,val name:String,val gender:Int,val dob: Date,
                   val blocked:Boolean,
                   val activated:Boolean,
                   val tyClass:String)
