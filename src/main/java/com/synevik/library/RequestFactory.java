package com.synevik.library;

interface RequestFactory {

  Call buildRequest(RequestSpec request);
}
