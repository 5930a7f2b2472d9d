package com.synevik.library
