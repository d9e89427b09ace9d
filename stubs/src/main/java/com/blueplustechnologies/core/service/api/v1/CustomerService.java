package com.blueplustechnologies.core.service.api.v1;

import com.blueplustechnologies.core.model.Customer;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/** Stand-in for the core library's customer service: PUT /customers/{id} with the profile. */
public class CustomerService extends ApiService {

    public Customer updateCustomerProfile(Customer customer) {
        return restTemplate.exchange(url("/customers/{id}"), HttpMethod.PUT,
                new HttpEntity<Customer>(customer), Customer.class, customer.getId()).getBody();
    }
}
